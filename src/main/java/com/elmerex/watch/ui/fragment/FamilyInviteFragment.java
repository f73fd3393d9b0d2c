/*
 * Lets the user invite a new family member by collecting a phone number, a password, a relation
 * label and an optional avatar, then sending an invite request and, on success, opening the
 * messaging app with an invitation text. The avatar flow runs as a chain: showGetPictureDialog
 * starts the camera or a gallery picker, onActivityResult routes each result by request code
 * (camera and some gallery results pass through doCropPhoto first), and saveFile writes the final
 * bitmap as a PNG and records its path in savedHeadPath. The invite button then sends that path.
 * The fields relate, savedHeadPath, phone and password are shared between the click handlers, the
 * dialogs and the event callback, so their values reflect the most recent user action.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.FamilyInviteEvent;
import com.elmerex.watch.network.http.request.FamilyInviteRequest;
import com.elmerex.watch.ui.custom.CustomChooseDialog;
import com.elmerex.watch.ui.custom.CustomInputDialog;
import com.elmerex.watch.ui.custom.CustomRelateDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FamilyInviteFragment extends BaseFragment{

    /**
     * Each request code is matched in onActivityResult to tell the camera, gallery and crop
     * results apart.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 1001;
    /**
     * Filled on each invite click and read again later by onEventMainThread to build the SMS, so
     * they hold the values from the last click.
     */
    String phone;
    String password;
    private CustomInputDialog inputDialog;
    /**
     * Kept as a field so the relation click listener can dismiss the dialog it belongs to.
     */
    private CustomRelateDialog rdialog;
    /**
     * Target file for the camera capture; it is deleted once the cropped result has been saved.
     */
    private File mPictureFile;
    /**
     * Empty means no relation has been chosen yet, and the invite click refuses to proceed in that
     * case.
     */
    private String relate = "";
    /**
     * Assigned lazily on the first saved picture and then reused, so each later avatar overwrites
     * the same file.
     */
    private String mHeadPicPath="";
    private static final int REQUEST_CODE_CAMERA_PICTURE = 1002;
    private static final int REQUEST_CODE_PICTURE_CUT = 1003;
    private File PHOTO_DIR;
    /**
     * Set only by saveFile, and only when the PNG was written; it stays empty if no avatar was
     * chosen or writing failed, and that value is sent with the invite.
     */
    private String savedHeadPath = "";


    View rootView;
    public static FamilyInviteFragment newInstance() {
        return new FamilyInviteFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_family_invite, container, false);

        TittleLayout tittleLayout = (TittleLayout)rootView. findViewById(R.id.tittle);


        tittleLayout.setCenterText("添加新成员");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        tittleLayout.setRightButton("邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The values are read from the inputs at click time, not as the user types.
                 phone = ((EditText)rootView.findViewById(R.id.info_phone)).getText().toString();
                 password = ((EditText)rootView.findViewById(R.id.password)).getText().toString();

                // The checks run in a fixed order (relation, phone, empty password, password
                // length), and only the first failure shows a toast.
                if (relate.equals("")){
                    showToast("尚未选择关系");
                }else {

                    // The trimmed phone must have at least 11 characters, so a 10-character entry
                    // is rejected; there is no upper bound and no digit check.
                    if (phone.equals("")||phone.trim().length()<11){
                        showToast("请填写正确的手机号码");
                    }else{
                        
                        if (password.equals("")||password.trim().equals("")) {
                            showToast("请填写密码");
                        }else {

                            // The untrimmed length is checked here, so a 6-character password
                            // passes and a 5-character one is rejected.
                            if (password.length()<6){
                                showToast("请设置大于6位的密码");
                            }else {

                        //将password进行MD5加密
                        String newPassWord = Md5Utils.encode(password);

                                // The password is hashed before sending, and savedHeadPath may be
                                // empty when no avatar was saved.
                                request(FamilyInviteRequest.make(getActivity(), AppData.getData().getSession(), phone,
                                        relate, newPassWord, savedHeadPath, 1));



                                // The wait indicator is hidden only in onEventMainThread, when
                                // status 200 or 300 arrives.
                                showWait("正在邀请");

                            }

                        }

                    }


                }
            }
        });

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


        // Reset on every view creation, so the relation must be chosen again after the view is
        // rebuilt.
        relate="";

        return rootView;
    }
    /**
     * Status 300 shows the server's message and status 200 means success. Any other status is not
     * handled by this method.
     */
    public void onEventMainThread(final FamilyInviteEvent familyInviteEvent) {

        if (familyInviteEvent.getStatus()==300){
            showToast(""+familyInviteEvent.getMsgString());
            hideWait();
        }else if (familyInviteEvent.getStatus()==200){
            hideWait();
            showToast("邀请成功");
            // The SMS text combines the current baby's name, the chosen relation, and the phone
            // and plain password captured at the last invite click.
            sendSms(phone,AppData.getData().getNowBaby().getName()+"的"+relate+",邀请您加入我们的家庭圈，请用"+phone+"登录，密码是："+password+".请从应用商店下载“天天家”应用。");
        }
    }


    /**
     * An ACTION_VIEW intent with a "smsto:" Uri and an "sms_body" extra opens a messaging app with
     * the number and text filled in, and the user still sends it there.
     */
    private void sendSms(String number,String message) {
        Uri uri = Uri.parse("smsto:"+number);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", message);
        startActivity(it);
    }

    public void showRealteDialog() {


        CustomRelateDialog.Builder db = new CustomRelateDialog.Builder(getBaseActivity());
        db.setTitle("选择与宝贝的关系");


        db.setlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each of the six fixed ids sets both the visible label and relate. The seventh
                // opens the free-text dialog instead, and the relation dialog is dismissed in
                // every case.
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
                rdialog.dismiss();
            }

        });
        rdialog = db.create();
        rdialog.show();

    }


    /**
     * Builds the free-text relation dialog. The positive button closes it only for accepted input.
     */
    private void showInputDialog() {

            CustomInputDialog.Builder db = new CustomInputDialog.Builder(getBaseActivity());
            db.setTitle("请输入关系名称");


            db.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String edit = db.getEditText().getText().toString();

                    // An empty entry or one longer than 4 characters shows a toast and leaves the
                    // dialog open. For example, a 5-character entry is rejected, while 4
                    // characters are stored into relate and the label.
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
     * A random UUID name gives each camera capture a new file instead of overwriting the previous
     * one.
     */
    private String getPhotoFileName() {
        return UUID.randomUUID().toString()+".jpg";
    }
    /**
     * Builds a PNG path in an Img_TMP folder under the app cache directory. mkdir creates only
     * that one level, which works because the cache directory itself already exists.
     */
    private String getHeadImgURI() {
        File IMG_DIR = new File(getActivity().getCacheDir() + "/Img_TMP/");
        if (!IMG_DIR.exists()) {
            IMG_DIR.mkdir();
        }
        return IMG_DIR + UUID.randomUUID().toString() + ".png";
    }

    /**
     * Asks the picker for a square 240x240 crop, returned as a bitmap in the result's "data"
     * extra. Only pickers that honour these extras return a cropped bitmap.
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
    CustomChooseDialog dialog;
    /**
     * Shows a two-choice dialog. The camera choice writes the full photo to mPictureFile via
     * EXTRA_OUTPUT, so its result carries no usable bitmap and is cropped from that file
     * afterwards.
     */
    public void showGetPictureDialog() {

        CustomChooseDialog.Builder db = new CustomChooseDialog.Builder(getBaseActivity());
        db.setTitle("选择头像");

        db.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The folder is created with mkdirs because the intermediate head folder may not
                // exist yet.
                PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
                        + "/DCIM/Camera/head/");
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
        // Cancelled or failed results skip all handling, but super is still called below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA_PICTURE) {
                doCropPhoto(mPictureFile);
            } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {

                // Before KitKat, the gallery result is used directly: a bitmap from the extras if
                // present, otherwise the file at the returned Uri's path is decoded.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    Bitmap photo;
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
                }else {

                    // From KitKat on, a null data Uri means the picker returned a bitmap in the
                    // extras. A Uri is resolved to a file path with getPath and sent to the crop
                    // step, and the early return skips the super call.
                    if (data.getData() == null) {
                        Bitmap photo;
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
                    } else {

                        doCropPhoto(new File(getPath(getBaseActivity(), data.getData())));
                        return;
                    }

                }

            } else if (requestCode == REQUEST_CODE_PICTURE_CUT) {
                // 读取剪切后的图像
                Bitmap bitmapHead = data.getParcelableExtra("data");
                // The crop result arrives in the "data" extra because getCropImageIntent sets
                // return-data.
                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }
                saveFile(bitmapHead, mHeadPicPath);
                // After the cropped copy is saved, the camera original is removed. File.delete on
                // PHOTO_DIR succeeds only if that directory is empty.
                if (mPictureFile != null && mPictureFile.exists()) {
                    mPictureFile.delete();
                }
                if (PHOTO_DIR != null && PHOTO_DIR.exists()) {
                    PHOTO_DIR.delete();
                }
                ((ImageView) rootView.findViewById(R.id.family_gravatar)).setImageBitmap(bitmapHead);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Starts the crop activity for a local file. Any exception from starting it, such as no
     * activity handling the crop action, shows a toast instead of crashing.
     */
    protected void doCropPhoto(File f) {
        try {

            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, REQUEST_CODE_PICTURE_CUT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "未找到裁剪程序", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 构建裁图意图
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        // The crop action is not part of the public Android SDK, so it works only on devices whose
        // apps register for it.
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
     * Writes the bitmap as a PNG to filePath, creating missing parent folders first, and returns
     * the File even when writing failed. The parent is cut at the last separator, so "/a/b/c.png"
     * yields "/a/b".
     */
    public File saveFile(Bitmap bm, String filePath) {
        BufferedOutputStream bos = null;
        File file = null;
        boolean written = false;
        try {
            file = new File(filePath);
            int lastIndex = filePath.lastIndexOf(File.separator);
            String parentPath = filePath.substring(0, lastIndex);
            File parentDir = new File(parentPath);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // For PNG, the quality value 100 is ignored because the format is lossless. The
            // returned flag records whether compression succeeded.
            written = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            // Exceptions are only printed, so a failure leaves written false rather than reaching
            // the caller.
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

        // A failed write clears savedHeadPath, so a later invite sends an empty avatar path
        // instead of an older file.
        savedHeadPath = written ? file.getAbsolutePath() : "";
        return file;
    }


}
