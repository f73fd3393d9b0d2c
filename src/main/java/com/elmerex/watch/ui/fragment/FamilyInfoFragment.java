/*
 * Shows one family member's profile (relationship label, phone and avatar) and lets the logged-in
 * user edit their own details or leave the family, or lets an admin remove another member.
 * onCreateView looks the member up in AppData by userid and wires the buttons to match the
 * viewer's rights. Avatar changes run from the choice dialog to the camera or gallery, then
 * through onActivityResult and a crop step, into saveFile, which sets savedHeadPath for the save
 * button to send. Server replies arrive through the onEventMainThread handlers; a successful edit
 * triggers a profile reload through requestListener.
 */
package com.elmerex.watch.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.request.UserLoginRequest;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.FamilyUser;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.FamilyExileEvent;
import com.elmerex.watch.network.http.event.FamilyGetoutEvent;
import com.elmerex.watch.network.http.event.UserModifyEvent;
import com.elmerex.watch.network.http.request.FamilyExileRequest;
import com.elmerex.watch.network.http.request.FamilyGetoutRequest;
import com.elmerex.watch.network.http.request.UserModifyRequest;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.custom.CustomChooseDialog;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.CustomInputDialog;
import com.elmerex.watch.ui.custom.CustomRelateDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class FamilyInfoFragment extends BaseFragment {

    /**
     * Kept as a field because dialogs and result callbacks look views up in it after onCreateView
     * has returned.
     */
    View rootView;//界面

    /**
     * Relationship text sent on save; set from the stored member data and then replaced by either
     * relation dialog.
     */
    private String relate = "";

    /**
     * Request codes tell onActivityResult which of the three launched activities is answering.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 1001;        //相册选取头像请求码
    private static final int REQUEST_CODE_CAMERA_PICTURE = 1002;        //拍照选取头像请求码
    private static final int REQUEST_CODE_PICTURE_CUT = 1003;        //裁剪图片请求码

    /**
     * 用于保存拍照后照片的文件
     */
    private File mPictureFile;

    /**
     * Id of the member being shown; when no arguments are given, onCreate falls back to the
     * logged-in user.
     */
    String userid;
    /**
     * Entry from AppData's family map for userid, looked up once in onCreateView.
     */
    FamilyUser familyUser;


    private CustomRelateDialog rdialog;     //关系
    private CustomInputDialog inputDialog;  //输入自定义的关系dialog
    CustomChooseDialog dialog;              //换头像的dialog
    /**
     * 存放照片的目录
     */
    private File PHOTO_DIR;

    /**
     * Passes the member id through fragment arguments, so it survives the fragment being recreated
     * and is read back in onCreate.
     */
    public static FamilyInfoFragment newInstance(String userid) {
        Bundle args = new Bundle();
        args.putString("userid", userid);
        FamilyInfoFragment fragment = new FamilyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userid = args.getString("userid");
        } else {
            // Without arguments the fragment edits the current user's own profile.
            userid = AppData.getData().getUser().getUserid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family_info, container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("信息修改");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        L.e("admin" + AppData.getData().getUser().getAdmin());


        // The admin and self checks below read this entry, so userid must be a key in the family
        // map.
        familyUser = AppData.getData().getFamilyUsers().get(userid);
        //本人修改资料
        if (AppData.getData().getUser().getUserid().equals(userid)) {
            // The save button exists only when viewing oneself, so UserModifyRequest is only ever
            // sent for the logged-in user's own data.
            tittleLayout.setRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String old_pass = ((EditText) rootView.findViewById(R.id.old_pass)).getText().toString().trim();
                    String new_pass = ((EditText) rootView.findViewById(R.id.new_pass)).getText().toString().trim();

                    //填写了任一密码时，校验密码长度
                    if ((!TextUtils.isEmpty(old_pass)) | (!TextUtils.isEmpty(new_pass))) {
                        // The check runs only when either field is filled. Each password must then
                        // be at least 6 characters, so a 6-character new password passes.
                        if (old_pass.length() < 6) {
                            showToast("请输入旧密码");
                            return;
                        }

                        if (new_pass.length() < 6) {
                            showToast("请设置大于6位的密码");
                            return;
                        }
                    }

                    // Both values are encoded before sending, including when they were left blank.
                    old_pass = Md5Utils.encode(old_pass);
                    new_pass = Md5Utils.encode(new_pass);

                    // Sends the current relate and savedHeadPath; savedHeadPath is empty unless
                    // saveFile succeeded during this session.
                    request(UserModifyRequest.make(AppData.getData().getSession(), relate, old_pass, new_pass, savedHeadPath, 1));
                    showWait("正在修改");
                }
            });

            // Password fields are shown only for one's own profile.
            rootView.findViewById(R.id.pass_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.family_gravatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGetPictureDialog();
                }
            });
            rootView.findViewById(R.id.info_relate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRealteDialog();
                }
            });
        }

        // An admin member never gets the remove or leave button. Otherwise an admin viewer gets
        // "remove member", and a non-admin viewing themself gets "leave family". In every other
        // case the button's layout default visibility is left unchanged.
        if (familyUser.getAdmin() == 1) {
            rootView.findViewById(R.id.quick_family).setVisibility(View.GONE);
        } else
            //当前user是管理员
            if (AppData.getData().getUser().getAdmin() == 1) {
                rootView.findViewById(R.id.quick_family).setVisibility(View.VISIBLE);
                ((Button) rootView.findViewById(R.id.quick_family)).setText("删除成员");
                rootView.findViewById(R.id.quick_family).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CustomDialog.Builder(getActivity())
                                .setMessage("是否删除家庭成员")
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the displayed member by id; the result comes back as a
                                // FamilyExileEvent.
                                request(FamilyExileRequest.make(AppData.getData().getSession(), familyUser.getUserid()));
                                dialog.dismiss();
                                dialog.cancel();
                                showWait("正在删除");
                            }
                        }).create().show();
                    }
                });
            } else
                if (familyUser.getUserid().equals(AppData.getData().getUser().getUserid())) {
                    rootView.findViewById(R.id.quick_family).setVisibility(View.VISIBLE);
                    ((Button) rootView.findViewById(R.id.quick_family)).setText("退出家庭圈");
                    rootView.findViewById(R.id.quick_family).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CustomDialog.Builder(getActivity())
                                    .setMessage("是否退出家庭圈")
                                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Needs only the session because it removes the caller; the
                                    // result comes back as a FamilyGetoutEvent.
                                    request(FamilyGetoutRequest.make(AppData.getData().getSession()));
                                    dialog.dismiss();
                                    dialog.cancel();
                                    showWait("正在退出");
                                }
                            }).create().show();
                        }
                    });
                }
        TextView info_relate = (TextView) rootView.findViewById(R.id.info_relate);
        TextView info_phone = (TextView) rootView.findViewById(R.id.info_phone);
        info_relate.setText(familyUser.getValue());
        info_phone.setText(familyUser.getPhone());

        // Starting relate from the stored value means a save that doesn't change the relationship
        // sends the existing one back; the label is then set to the same text.
        relate = familyUser.getRelate();
        ((TextView) rootView.findViewById(R.id.info_relate)).setText(relate);

        // The default avatar icon is shown both while the image is loading and if the load fails.
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + familyUser.getPortrait(),
                ImageLoader.getImageListener(
                        (ImageView) rootView.findViewById(R.id.family_gravatar),
                        R.mipmap.login_def_gravatar_icon_mikey,
                        R.mipmap.login_def_gravatar_icon_mikey
                ));


        return rootView;
    }

    /**
     * ********************* 网络请求，以及接口     ***********************
     */

    @SuppressWarnings("unused")
    public void onEventMainThread(final UserModifyEvent userModifyEvent) {
        // 300 means failure and 200 means success; any other status changes nothing here, so the
        // wait indicator stays up.
        if (userModifyEvent.getStatus() == 300) {
            showToast("保存失败: " + userModifyEvent.getMsgString());
            hideWait();
        } else if (userModifyEvent.getStatus() == 200) {
            showWait("保存成功，正在刷新");
            // The refresh reply goes to requestListener rather than to an event handler, so
            // AppData is rebuilt before the screen closes.
            request(UserLoginRequest.make(AppData.getData().getSession(), requestListener));//刷新一下自己的资料
        }
    }

    //刷新个人资料的 listener
    RequestListener requestListener = new RequestListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showToast("网络连接异常，登录失败");
            hideWait();
        }

        @Override
        public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            // The JSON body is mapped straight onto UserLoginResponse; its status field decides
            // the branch below.
            UserLoginResponse userLoginResponse = gson.fromJson(response.toString(), UserLoginResponse.class);
            hideWait();
            if (userLoginResponse.getStatus() == 300) {
                showToast("刷新失败：" + userLoginResponse.getMsgString());
            } else {
                if (userLoginResponse.getStatus() == 200) {
                    AppData.getData().setLocate_offset(userLoginResponse.getData().getLocate_offset());
                    // AppData is replaced only when a new session comes back; a 200 reply without
                    // a session still closes the screen with the old data.
                    if (userLoginResponse.getData().getSession() != null) {
                        AppData.getData().setSession(userLoginResponse.getData().getSession());
                        //保存user，baby，家庭成员
                        AppData.getData().setUser(new User(userLoginResponse));
                        AppData.getData().setBabys(userLoginResponse);
                        AppData.getData().setFamilyUsers(userLoginResponse);
                        AppData.getData().setAuthList(userLoginResponse.getData().getAuthlist());
                        // The service is stopped and then started again with the topic from the
                        // refreshed data, so a running instance picks up the new value.
                        Intent intent = new Intent(MyApp.getInstance(), MqttService.class);
                        intent.putExtra("topic", AppData.getData().getTopic());
                        MyApp.getInstance().stopService(intent);
                        L.e("topic" + AppData.getData().getTopic());
                        MyApp.getInstance().startService(intent);
                    }
                }
                // Reached for every status other than 300, so the screen closes after any
                // non-failure reply.
                onBackPressed();
            }
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(final FamilyExileEvent familyExileEvent) {
        // After a successful removal the user is sent back to LoginActivity and the host activity
        // is finished, so it is rebuilt from fresh login data.
        if (familyExileEvent.getStatus() == 300) {
            showToast("删除失败: " + familyExileEvent.getMsgString());
            hideWait();
        } else if (familyExileEvent.getStatus() == 200) {
            hideWait();
            showToast("删除成功");
            startActivity(new Intent(getBaseActivity(), LoginActivity.class));
            getBaseActivity().finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final FamilyGetoutEvent familyGetoutEvent) {
        // Same flow as removal: on success the user leaves for LoginActivity and the current
        // activity is finished.
        if (familyGetoutEvent.getStatus() == 300) {
            showToast("退出失败: " + familyGetoutEvent.getMsgString());
            hideWait();
        } else if (familyGetoutEvent.getStatus() == 200) {
            hideWait();
            showToast("退出成功");
            startActivity(new Intent(getBaseActivity(), LoginActivity.class));
            getBaseActivity().finish();
        }
    }

    /**
     * ********************* 关系dialog 以及dialog调用     ***********************
     */
    public void showRealteDialog() {
        // Each of the six preset buttons sets both the label and relate; the seventh opens
        // free-text input instead.
        CustomRelateDialog.Builder db = new CustomRelateDialog.Builder(getBaseActivity());
        db.setTitle("选择与宝贝的关系");
        db.setlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.realte1:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("妈妈");
                        relate = "妈妈";
                        break;
                    case R.id.realte2:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("爸爸");
                        relate = "爸爸";
                        break;
                    case R.id.realte3:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("爷爷");
                        relate = "爷爷";
                        break;
                    case R.id.realte4:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("奶奶");
                        relate = "奶奶";
                        break;
                    case R.id.realte5:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("姥姥");
                        relate = "姥姥";
                        break;
                    case R.id.realte6:
                        ((TextView) rootView.findViewById(R.id.info_relate)).setText("姥爷");
                        relate = "姥爷";
                        break;
                    case R.id.realte7:
                        showInputDialog();
                        break;
                }
                // The picker closes after any click, including the custom option, whose input
                // dialog is a separate window.
                rdialog.dismiss();
            }
        });
        rdialog = db.create();
        rdialog.show();
    }
    
    /**
     * The positive button closes the dialog only for valid input, so an invalid entry leaves it
     * open for another try.
     */
    private void showInputDialog() {
        CustomInputDialog.Builder db = new CustomInputDialog.Builder(getBaseActivity());
        db.setTitle("请输入关系名称");
        db.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // db is read inside the listener, so it must stay effectively final.
                String edit = db.getEditText().getText().toString();
                if (TextUtils.isEmpty(edit)) {
                    showToast("请输入关系");
                } else if (edit.length() > 4) {
                    showToast("关系不能超过4个字符");
                } else {
                    ((TextView) rootView.findViewById(R.id.info_relate)).setText(edit);
                    relate = edit;
                    inputDialog.dismiss();
                    inputDialog.cancel();
                }
            }
        });
        db.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputDialog.dismiss();
                inputDialog.cancel();
            }
        });
        inputDialog = db.create();
        inputDialog.show();
    }

    /**
     * ********************* 图片获取     ***********************
     */

    /**
     * 生成临时的文件名
     */
    private String getPhotoFileName() {
        // A random UUID name keeps each camera shot from overwriting an earlier one in the shared
        // photo folder.
        return UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * Created once by getHeadImgURI and reused, so later avatar picks overwrite the same cache
     * file instead of adding new ones.
     */
    private String mHeadPicPath = "";
    private String savedHeadPath = "";

    /**
     * Builds a random .png path under the app cache directory's Img_TMP folder. mkdir creates only
     * the last level, which is enough because the cache directory itself already exists.
     */
    private String getHeadImgURI() {
        File IMG_DIR = new File(this.getActivity().getCacheDir() + "/Img_TMP/");
        if (!IMG_DIR.exists()) {
            IMG_DIR.mkdir();
        }
        return IMG_DIR + File.separator + UUID.randomUUID().toString() + ".png";
    }


    /**
     * Asks the picker to crop to a 1:1, 240×240 image and return the bitmap in the result's "data"
     * extra.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        return intent;
    }

    public void showGetPictureDialog() {
        CustomChooseDialog.Builder db = new CustomChooseDialog.Builder(getBaseActivity());
        db.setTitle("选择头像");
        db.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The camera writes the full image to this external-storage file through
                // EXTRA_OUTPUT. mPictureFile is kept so onActivityResult can crop it and later
                // delete it.
                PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/head/");
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
                mPictureFile = new File(PHOTO_DIR, getPhotoFileName());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_CAMERA_PICTURE);
            }
        });
        db.setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = getPhotoPickIntent();
                startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
            }
        });
        dialog = db.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the current avatar and savedHeadPath
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA_PICTURE) {
                doCropPhoto(mPictureFile);
            } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
                // On KitKat and later a returned content URI is turned into a file path and sent
                // through the crop step instead of being used directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.getData() != null) {
                    doCropPhoto(new File(getPath(getBaseActivity(), data.getData())));
                    return;
                }

                Bitmap photo = null;
                // Older pickers return the bitmap in the "data" extra; otherwise the image is
                // decoded from the URI's path.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = (Bitmap) extras.get("data");
                } else {
                    Uri uri = data.getData();
                    photo = BitmapFactory.decodeFile(uri.getPath());
                }

                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }
                saveFile(photo, mHeadPicPath);
                ((ImageView) rootView.findViewById(R.id.family_gravatar)).setImageBitmap(photo);
            } else if (requestCode == REQUEST_CODE_PICTURE_CUT) {
                // The crop activity returns the bitmap itself because the crop intent asks for
                // return-data.
                Bitmap bitmapHead = data.getParcelableExtra("data");
                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }
                saveFile(bitmapHead, mHeadPicPath);
                // The camera's temporary file is removed after cropping. Deleting PHOTO_DIR only
                // works once the folder is empty.
                if (mPictureFile != null && mPictureFile.exists())
                    mPictureFile.delete();
                if (PHOTO_DIR != null && PHOTO_DIR.exists()) {
                    PHOTO_DIR.delete();
                }
                ((ImageView) rootView.findViewById(R.id.family_gravatar)).setImageBitmap(bitmapHead);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any exception from starting the crop, such as no app handling the crop action, is caught and
     * shown as a toast.
     */
    protected void doCropPhoto(File f) {
        try {
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, REQUEST_CODE_PICTURE_CUT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "未找到裁剪程序", Toast.LENGTH_LONG).show();
        }
    }


    public static Intent getCropImageIntent(Uri photoUri) {
        // Uses the same square 240×240 crop options as the picker, so avatars from either source
        // come out the same size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Writes the bitmap as PNG to filePath, creating parent folders first. The quality argument of
     * 100 has no effect on the lossless PNG format.
     */
    public File saveFile(Bitmap bm, String filePath) {
        File myCaptureFile = null;
        BufferedOutputStream bos = null;
        boolean written = false;

        try {
            myCaptureFile = new File(filePath);
            // The parent directory is cut from the path up to its last separator, e.g.
            // "…/cache/Img_TMP/x.png" gives "…/cache/Img_TMP".
            String path = filePath.substring(0, filePath.lastIndexOf(File.separator));
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            myCaptureFile.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // written becomes true only when compress reports success. A null bitmap or an I/O
            // error lands in the catch block with written still false.
            written = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e("", e.getMessage(), e);
                }
            }
        }

        // On failure savedHeadPath is reset to empty, so the next save sends no avatar path rather
        // than a stale one.
        this.savedHeadPath = written ? myCaptureFile.getAbsolutePath() : "";

        return myCaptureFile;
    }
}
