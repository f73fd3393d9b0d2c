/*
 * Registration screen: it checks phone, password and verification code, sends a registration
 * request, and routes the user by the server reply. The send-code button requests a code. A
 * background thread then posts UpdateVcodeEvent about once a second, and update() redraws the
 * 60-second resend countdown from the send time kept in AppData. An optional avatar runs from the
 * choice dialog through the camera or gallery, usually a crop step, and onActivityResult into
 * saveFile. saveFile records the written path in savedHeadPath for the registration request.
 * Replies and countdown ticks arrive as EventBus events handled by the onEventMainThread
 * overloads.
 */
package com.elmerex.watch.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.ErrorEvent;
import com.elmerex.watch.network.http.event.UserVerifycodeEvent;
import com.elmerex.watch.network.http.request.UserRegistRequest;
import com.elmerex.watch.network.http.request.UserVerifycodeRequest;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.CustomChooseDialog;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.Md5Utils;
import com.elmerex.watch.web.WebViewActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 注册Fragment
 */
public class LoginRegistFragment extends BaseFragment {

    View rootView;
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, and a
     * camera shot or a gallery file Uri is sent on to the crop request.
     */
    private static final int REQUEST_CODE_CAMERA_PICTURE = 1002;
    private static final int REQUEST_CODE_SELECT_PICTURE = 1001;
    private static final int REQUEST_CODE_PICTURE_CUT     = 1003;

    /**
     * Set only when the camera option is chosen; after a crop result it is deleted if present, and
     * a directory delete succeeds only when the directory is empty.
     */
    private File PHOTO_DIR;// 拍照保存图片的文件夹
    private File mPictureFile;// 创建图片保存文件

    CustomChooseDialog dialog;

    /**
     * Created on the first saved avatar and then reused, so later picks overwrite the same cache
     * file rather than adding new ones.
     */
    private String mHeadPicPath = "";// 头像路径
    /**
     * <br>功能简述:创建该类的实例。
     */
    public static LoginRegistFragment newInstance() {
        // The bundle is empty; nothing in this fragment reads arguments.
        Bundle args = new Bundle();
        LoginRegistFragment fragment = new LoginRegistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_regist, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText(getString(R.string.login_tittle_regist));
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 提交资料界面
        rootView.findViewById(R.id.login_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which clickFast(1000) reports true are ignored, so a burst of taps
                // yields one submission attempt.
                if(!clickFast(1000)){
                    String phone =((EditText) rootView.findViewById(R.id.login_phone_edit)).getText().toString();
                    String passwd =((EditText) rootView.findViewById(R.id.login_passwd_edit)).getText().toString();
                    String vcode =((EditText) rootView.findViewById(R.id.login_vcode_edit)).getText().toString();

                    // Checks run in order and only the first failing one is shown. The phone is
                    // trimmed before checking, but password and code are not, so " 12345" counts
                    // as six characters. Lengths are lower bounds only: a 12-digit phone or an
                    // 8-character code passes.
                    if (phone.trim().equals(""))
                        showToast("请填写电话号码后提交");
                    else if (phone.trim().length() < 11)
                        showToast("请输入11位手机号码");
                    else if (passwd.equals(""))
                        showToast("请填写密码后提交");
                    else if (passwd.length() < 6)
                        showToast("请设置大于6位的密码");
                    else if (vcode.equals(""))
                        showToast("请填写验证码后提交");
                    else if (vcode.length() < 6)
                        showToast("请填写正确的验证码后提交");
                    else {
                        passwd = Md5Utils.encode(passwd);
                        showWait("正在注册");
                        // savedHeadPath holds the absolute path that saveFile last wrote, or "" if no
                        // avatar was chosen or written. The password is replaced by its Md5Utils encoding
                        // first, so only the encoded value reaches the request.
                        request(UserRegistRequest.make(phone, passwd, vcode, savedHeadPath, 1));
                    }
                }
            }
        });
        // 发送验证码按钮
        rootView.findViewById(R.id.send_vcode_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone =((EditText) rootView.findViewById(R.id.login_phone_edit)).getText().toString();

                if (phone.trim().equals(""))
                    showToast("请填写电话号码后获取");
                else if (phone.trim().length() < 11)
                    showToast("请输入11位手机号码");
                else {
                    // The button is disabled at once so no second request starts while waiting; an
                    // ErrorEvent or a failed UserVerifycodeEvent enables it again, and on success
                    // the countdown keeps it disabled.
                    request(UserVerifycodeRequest.make(phone));
                    ((Button) v).setEnabled(false);
                    showWait("正在请求验证码");
                }
            }
        });
        /**
         * 头像
         */
        rootView.findViewById(R.id.login_grav_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetPictureDialog();
            }
        });

        // Shows the remaining wait if a code was sent less than 60 s ago: for example, a code sent
        // 20 s ago gives a disabled "重发(40s)". Without this call the button would keep its layout
        // state until the next tick.
        update();

        return rootView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // A stored send time other than 0 starts a countdown thread on becoming visible. If 60 s
        // have already passed, the thread posts one event and ends, which re-enables the button.
        if (AppData.getData().getVcodeTime()!=0)
            count();
    }

    /**
     * Handles the registration reply. Status 300 shows the server message. Status 200 stores the
     * session and user when a session came back, then branches on family. Family 0 walks the
     * binding-review states below; any other value loads babies, family users and the auth list
     * and opens MainActivity. Any other status only hides the wait dialog.
     */
    public void onEventMainThread(UserLoginResponse response) {
        hideWait();
        if (response.getStatus() == 300) {
            showToast("注册失败: " + response.getMsgString());
        } else if (response.getStatus() == 200) {
            showToast("注册成功");

            // Session and user are saved only when a session came back; the routing below runs
            // either way.
            if (response.getData().getSession()!=null) {
                AppData.getData().setSession(response.getData().getSession());
                AppData.getData().setUser(new User(response));
            }

            UserLoginResponse.DataEntity data = response.getData();
            if (data.getFamily()==0){
                // A non-empty authresult means the admin has decided, and only its first entry is
                // read. "failed" sends the user back to QR scanning; any other result opens
                // MainActivity and finishes this activity.
                if(data.getAuthresult().size()!=0){	//成功或者拒绝
                    //弹出对应对话框:成功时，跳到主界面
                    if(data.getAuthresult().get(0).getResult().equals("failed")){

                        String msg = "您的绑定申请被管理员拒绝";
                        new CustomDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).create().show();

                    }else{
                        String msg = "您的绑定申请已通过";
                        new CustomDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                dialog.dismiss();
                                dialog.cancel();
                                getBaseActivity().finish();
                            }
                        }).create().show();
                    }

                }else { 		//暂时没有审核结果
                    // With no decision yet, a pending authing entry shows the reviewing admin's
                    // phone; with neither list populated the user picks how to bind the watch.
                    if (data.getAuthing().size()!= 0) {
                        String msg = "您加入家庭圈的申请管理员（" + data.getAuthing().get(0).getPhone() + "）正在审核中";
                        new CustomDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).create().show();

                    }else{  	//此显示对话框
                        // Item 0 calls setReturnTo(1) on MyApp, opens WebViewActivity and finishes
                        // this activity; item 1 pushes the QR-scan fragment. A selection acts at
                        // once without a confirm button, and 取消 only closes the dialog.
                        String[] singleChoiceItems = new String[]{"手表联网（自助开通联网卡）", "手表已联网（已获得二维码）"};
                        new AlertDialog.Builder(getActivity()).setTitle("请选择")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setSingleChoiceItems(singleChoiceItems, 0,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                if (which == 0) {
                                                    MyApp.getInstance().setReturnTo(1);
                                                    getBaseActivity().startActivity(new Intent(getActivity(), WebViewActivity.class));
                                                    getBaseActivity().finish();

                                                    dialog.dismiss();
                                                    dialog.cancel();

                                                }else if (which == 1) {

                                                    getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());

                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            }
                                        }).setNegativeButton("取消", null)
                                .show();

                    }
                }
            }else {

                AppData.getData().setBabys(response);
                AppData.getData().setFamilyUsers(response);
                AppData.getData().setAuthList(response.getData().getAuthlist());
                getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getBaseActivity().finish();
            }
        }
    }

    /**
     * An ErrorEvent re-enables the send-code button whichever request it came from, so a failed
     * registration also unlocks it even mid-countdown; the next tick's update() disables it again
     * if under 60 s.
     */
    public void onEventMainThread(ErrorEvent event) {
        showToast("操作失败：" + event.getMsgString());
        ((Button) rootView.findViewById(R.id.send_vcode_btn)).setEnabled(true);
        hideWait();
    }

    public void onEventMainThread(UserVerifycodeEvent event) {
        if (event.getStatus() == 200){
            // The send time is stored before count() because both count() and update() measure 60
            // s against it. Keeping it in AppData lets onVisible and a newly created view resume
            // the countdown.
            AppData.getData().setVcodeTime(System.currentTimeMillis());
            count();
            hideWait();
        }else{
            showToast("验证码发送失败"+event.getMsgString());
            ((Button) rootView.findViewById(R.id.send_vcode_btn)).setEnabled(true);
            hideWait();
        }
    }

    /**
     * Marker event posted from the countdown thread; its handler calls update() on the main
     * thread, since views are only touched there.
     */
    class UpdateVcodeEvent{}

    /**
     * Starts a thread that sleeps one second and posts UpdateVcodeEvent while no more than 60000
     * ms have passed since the stored send time. It then posts one last event so update() sees 60
     * s or more and re-enables the button. The time is reread each loop, so a newer send extends a
     * running loop. Each call starts its own thread.
     */
    public void count(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (System.currentTimeMillis()-AppData.getData().getVcodeTime() <= 60000) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new UpdateVcodeEvent());
                }
                EventBus.getDefault().post(new UpdateVcodeEvent());
            }
        }).start();
    }

    public void update(){
        if (rootView!=null){
            Button button = (Button) rootView.findViewById(R.id.send_vcode_btn);
            // Whole seconds since the send: a send 12.7 s ago gives 12 and the label "重发(48s)". A
            // stored time of 0 gives a very large value, so the button shows as ready.
            int time = (int) ((System.currentTimeMillis() - AppData.getData().getVcodeTime()) / 1000);
            if (time >= 60) {
                button.setBackgroundResource(R.drawable.login_send_vcode_bg_mikey);
                button.setText("发验证码");
                button.setEnabled(true);
            } else {
                button.setBackgroundResource(R.drawable.login_wait_vcode_bg_mikey);
                button.setText("重发(" + (60 - time) + "s)");
                button.setEnabled(false);
            }
        }

    }

    public void onEventMainThread(UpdateVcodeEvent event) {
        update();
    }

    /**
     *
     *<br>功能简述: 随机生成文件名
     */
    private String getPhotoFileName() {
        // A random UUID name gives each camera shot its own file.
        return UUID.randomUUID().toString() + ".jpg";
    }

    /**
     *
     * <br>功能简述:随机生成图片的存储地址。
     */
    private String getHeadImgURI(){
        // Avatar files go under the app cache directory in Img_TMP, created if missing, with a
        // random .png name; saveFile writes PNG to match.
        File IMG_DIR = new File(getActivity().getCacheDir() + "/Img_TMP/");

        if (!IMG_DIR.exists())
            IMG_DIR.mkdirs();

        return IMG_DIR + File.separator + UUID.randomUUID().toString() + ".png";
    }

    /**
     * Asks the gallery picker to crop to a 240×240 square and return the bitmap in the result
     * extras. onActivityResult uses that bitmap on the branch that reads the extras.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        // 打开相册或图库选择图片
        intent.putExtra("crop", "true");// 设置可进行拖动和缩放
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);// 设置输出图片的宽高
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Path sent with the registration request; only saveFile sets it, either to the written file
     * or back to empty.
     */
    private String savedHeadPath = "";
    public void showGetPictureDialog() {
        CustomChooseDialog.Builder db = new CustomChooseDialog.Builder(getBaseActivity());
        db.setTitle("选择头像");
        db.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 拍照
                dialog.dismiss();
                // The shot is written to a new random file under the external DCIM/Camera/head
                // directory. mPictureFile keeps that target so onActivityResult can pass it to the
                // crop step.
                PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/head/");
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();// 创建照片的储存目录
                }
                mPictureFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));
                intent.putExtra("return-data", true);
                L.e("file data"+mPictureFile.getPath());
                startActivityForResult(intent, REQUEST_CODE_CAMERA_PICTURE);
            }
        });

        db.setNegativeButton("从相册选择",
                new DialogInterface.OnClickListener() {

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
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled or failed result changes nothing, including mHeadPicPath and savedHeadPath.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == REQUEST_CODE_CAMERA_PICTURE) {
                // The shot is read back from mPictureFile, named before the camera launched, and
                // sent to cropping.
                doCropPhoto(mPictureFile);
            } else if (reqCode == REQUEST_CODE_SELECT_PICTURE) {
                // On KitKat and later, a returned Uri is turned into a file path with getPath and
                // sent through the crop step. Otherwise the bitmap comes from the extras or, with
                // no extras, by decoding the Uri path. That bitmap is saved and shown without
                // cropping.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.getData() != null) {
                    doCropPhoto(new File(getPath(getBaseActivity(), data.getData())));
                    return;
                } else {
                    Bundle extras = data.getExtras();
                    Bitmap photo;
                    if (extras != null) {
                        photo = (Bitmap) extras.get("data");
                    } else {
                        Uri uri = data.getData();
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    // 最后给头像赋值
                    if (mHeadPicPath.equals("")) {
                        mHeadPicPath = getHeadImgURI();
                    }
                    saveFile(photo, mHeadPicPath);
                    ((ImageView) rootView.findViewById(R.id.login_grav_img)).setImageBitmap(photo);
                }
            } else if (reqCode == REQUEST_CODE_PICTURE_CUT) {
                // The cropped bitmap is saved to the avatar file, then the temporary camera shot
                // and its directory are removed. The directory delete succeeds only when nothing
                // else is left in it.
                Bitmap bitmapHead = data.getParcelableExtra("data");
                // 最后给头像赋值
                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }
                saveFile(bitmapHead, mHeadPicPath);

                // 删除文件
                if (mPictureFile != null && mPictureFile.exists()) {
                    mPictureFile.delete();
                }
                if (PHOTO_DIR != null && PHOTO_DIR.exists()) {
                    PHOTO_DIR.delete();
                }
                ((ImageView) rootView.findViewById(R.id.login_grav_img)).setImageBitmap(bitmapHead);
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * 处理获得的照片
     */
    protected void doCropPhoto(File f) {
        try {
            // Any failure to start the crop activity, such as no app handling the crop action,
            // ends in a toast, and the avatar and savedHeadPath stay unchanged.
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, REQUEST_CODE_PICTURE_CUT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "未找到裁剪程序", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        // Uses the camera app's crop action with the same square 240×240 settings as the gallery
        // intent, so the crop result brings the bitmap back in the "data" extra.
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
     * Save bitmap
     *
     * @param filePath  filePath
     * @param bitmap bitmap
     */
    public File saveFile(Bitmap bitmap, String filePath) {
        BufferedOutputStream os = null;
        File file = null;
        boolean written = false;
        try {
            file = new File(filePath);
            // The parent path is the text before the last separator: for
            // ".../cache/Img_TMP/abc.png" it is ".../cache/Img_TMP", created if missing. With no
            // separator, lastIndexOf gives -1 and substring throws into the catch below.
            int end = filePath.lastIndexOf(File.separator);
            String parentPath = filePath.substring(0, end);
            File parentDir = new File(parentPath);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 has no effect for lossless PNG; written becomes true only when compress
            // reports success.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                Log.e("", e.getMessage(), e);
            }
        }
        // Without a bitmap, or when writing failed, savedHeadPath goes back to "" and no picture is sent.
        savedHeadPath = written ? file.getAbsolutePath() : "";
        // The File is returned even when writing failed, and is null if constructing it threw.
        return file;
    }
}
