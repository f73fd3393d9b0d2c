/*
 * Shows and edits the profile of the user's admin baby (the watch owner), and sends changes to the
 * server. onCreateView first fills the views from the cached Baby and sends a BabyInfoRequest; the
 * reply comes back through onEventMainThread(BabyInfoEvent), which calls update to overwrite the
 * fields. onSave checks the form and sends a BabyModifyRequest, and its BabyModifyEvent reply
 * either shows an error or updates the cached name and closes the screen. Choosing a picture goes
 * from a dialog to the camera or gallery, then through cropping to saveFile, which sets the
 * savedHeadPath that onSave sends. Shared state: babySex links the sex toggle, update and onSave,
 * while canback and dataDone decide what canBack returns.
 */
package com.elmerex.watch.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.Baby;
import com.elmerex.watch.network.http.event.BabyInfoEvent;
import com.elmerex.watch.network.http.event.BabyModifyEvent;
import com.elmerex.watch.network.http.request.BabyInfoRequest;
import com.elmerex.watch.network.http.request.BabyModifyRequest;
import com.elmerex.watch.network.mqtt.event.MqttModifyBabyEvent;
import com.elmerex.watch.ui.custom.CustomChooseDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class BabyInfoFragment extends BaseFragment {

    /**
     * Request codes that tell the three results apart in onActivityResult: camera and gallery
     * results lead to cropping, and the crop result is saved as the new picture.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 1001;
    private static final int REQUEST_CODE_CAMERA_PICTURE = 1002;
    private static final int REQUEST_CODE_PICTURE_CUT = 1003;

    public static BabyInfoFragment newInstance() {
        Bundle args = new Bundle();
        BabyInfoFragment fragment = new BabyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cached admin baby, read in onCreateView; onSave writes the chosen sex back into this
     * same object.
     */
    Baby baby;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baby = AppData.getData().getAdminBaby();
        rootView = inflater.inflate(R.layout.fragment_baby_info, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        // The title is the baby's name followed by the Chinese for "'s watch".
        tittleLayout.setCenterText(baby.getName() + "的手表");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tittleLayout.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        //头像
        ImageLoader.ImageListener listener = ImageLoader.getImageListener((ImageView) rootView.findViewById(R.id.baby_gravatar),
                R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
        // The portrait URL is the server base path plus the relative portrait path; the default
        // icon is shown while loading and if loading fails.
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + baby.getPortrait(), listener);

        //手表号
        TextView infoImei = (TextView) rootView.findViewById(R.id.info_imei);
        infoImei.setText(baby.getImei());

        //与宝贝的关系
        TextView info_relate = (TextView) rootView.findViewById(R.id.info_relate);
        info_relate.setText(AppData.getData().getUser().getValue());
        //昵称
        EditText info_name = (EditText) rootView.findViewById(R.id.info_name);
        info_name.setText(baby.getName());
        //性别

        TextView info_sex = (TextView) rootView.findViewById(R.id.info_sex);
        // babySex is the one value used for the sex shown, toggled and sent. Any stored value
        // other than "girl" is shown as boy.
        babySex = baby.getSex();
        if (babySex.equals("girl")) {
            info_sex.setText("女");
        } else {
            info_sex.setText("男");
        }
        info_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView info_sex = (TextView) rootView.findViewById(R.id.info_sex);
                // Tapping toggles between girl and boy. Any value other than "girl" switches to
                // girl.
                if (babySex.equals("girl")) {
                    info_sex.setText("男");
                    babySex = "boy";
                } else {
                    info_sex.setText("女");
                    babySex = "girl";
                }
            }
        });
        //生日
        TextView info_birthdy = (TextView) rootView.findViewById(R.id.info_birthdy);
        info_birthdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the birthday already shown. The
                // chosen date reaches the field through onDateSetListener.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                DatePickerDialog dateDialog = new DatePickerDialog(getBaseActivity(),
                        onDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
        });
        // The wait indicator stays up until onEventMainThread(BabyInfoEvent) hides it, whether the
        // request succeeds or fails.
        showWait("更新信息");
        request(BabyInfoRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei()));

        //修改头像
        rootView.findViewById(R.id.baby_gravatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetPictureDialog();
            }
        });
        // Users whose admin flag is not 1 get a read-only screen: fields are disabled, click
        // listeners are removed and the save button is hidden. canBack always lets these users
        // leave.
        if (AppData.getData().getUser().getAdmin() != 1) {
            ((EditText) rootView.findViewById(R.id.info_phone)).setEnabled(false);
            ((EditText) rootView.findViewById(R.id.info_name)).setEnabled(false);
            ((EditText) rootView.findViewById(R.id.info_height)).setEnabled(false);
            ((TextView) rootView.findViewById(R.id.info_birthdy)).setEnabled(false);
            ((EditText) rootView.findViewById(R.id.info_weight)).setEnabled(false);
            rootView.findViewById(R.id.info_sex).setOnClickListener(null);
            rootView.findViewById(R.id.info_birthdy).setOnClickListener(null);
            rootView.findViewById(R.id.baby_gravatar).setOnClickListener(null);
            tittleLayout.hideRightButton();
        }
        ((EditText) rootView.findViewById(R.id.info_height)).addTextChangedListener(watcher_height);
        ((EditText) rootView.findViewById(R.id.info_weight)).addTextChangedListener(watcher_weight);
        return rootView;
    }

    View rootView;

    /**
     * canback is set before onBackPressed so that canBack allows the exit even while unsaved data
     * blocks it.
     */
    public void onBack() {
        canback = true;
        onBackPressed();
    }

    /**
     * The checks run in order and only the first failure shows its toast. The phone must be at
     * least 11 characters after trimming: "1380013800" (10 characters) is rejected. Name is
     * trimmed, but height and weight are only checked for being empty. Birthday is never checked.
     * path is "" unless saveFile has stored a picture.
     */
    public void onSave() {
        L.e("" + babySex);
        // The sex is written into the cached baby before validation, so the cached value changes
        // even when the save is rejected.
        baby.setSex(babySex);
        String path = savedHeadPath;
        String phone = ((EditText) rootView.findViewById(R.id.info_phone)).getText().toString();
        String name = ((EditText) rootView.findViewById(R.id.info_name)).getText().toString();
        String height = ((EditText) rootView.findViewById(R.id.info_height)).getText().toString();
        AppData.getData().getAdminBaby().getSex();
        String weight = ((EditText) rootView.findViewById(R.id.info_weight)).getText().toString();
        String birthdy = ((TextView) rootView.findViewById(R.id.info_birthdy)).getText().toString();
        if (phone.trim().length() < 11) {
            showToast("请输入正确的11位宝贝号码");
        } else if (name.trim().equals("")) {
            showToast("请输入宝贝名称");
        } else if (height.equals("")) {
            showToast("请输入宝贝身高");
        } else if (weight.equals("")) {
            showToast("请输入宝贝体重");
        } else {
            request(BabyModifyRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei(), path, phone, name, height, babySex, weight, birthdy));
            showWait("保存中");
        }

    }

    /**
     * Status 300 means failure and any other status means success. On success only the name is
     * copied into the cached baby. MqttModifyBabyEvent is posted, and canback is set to true so
     * the following onBackPressed can close the screen.
     */
    public void onEventMainThread(BabyModifyEvent babyModifyEvent) {
        if (babyModifyEvent.getStatus() == 300) {
            hideWait();
            showToast("保存失败：" + babyModifyEvent.getMsgString());
        } else {
            String name = ((EditText) rootView.findViewById(R.id.info_name)).getText().toString();
            AppData.getData().getAdminBaby().setName(name);
            EventBus.getDefault().post(new MqttModifyBabyEvent());
            hideWait();
            canback = true;
            onBackPressed();
        }
    }

    /**
     * For an admin, canBack returns canback only after the info request has succeeded (dataDone).
     * Before that, or after a failed load, leaving is always allowed.
     */
    private boolean canback = false;
    private boolean dataDone = false;

    public boolean canBack() {
        if (AppData.getData().getUser().getAdmin() == 1) {
            if (dataDone) {
                return canback;
            }
        }
        return true;
    }

    /**
     * Fills the form from the server reply. Each value is joined to "" before display, so a null
     * field shows as the text "null". Height and weight pass through the range watchers here.
     */
    public void update(BabyInfoEvent.DataEntity dataEntity) {
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + dataEntity.getPortrait(),
                ImageLoader.getImageListener((ImageView) rootView.findViewById(R.id.baby_gravatar),
                        R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey));
        TextView info_relate = (TextView) rootView.findViewById(R.id.info_relate);
        info_relate.setText(AppData.getData().getUser().getValue());
        //昵称
        EditText info_name = (EditText) rootView.findViewById(R.id.info_name);
        info_name.setText(dataEntity.getName() + "");
        //身高
        EditText info_height = (EditText) rootView.findViewById(R.id.info_height);
        info_height.setText(dataEntity.getHeight() + "");
        EditText info_weight = (EditText) rootView.findViewById(R.id.info_weight);
        info_weight.setText(dataEntity.getWeight() + "");
        //生日
        TextView info_birthdy = (TextView) rootView.findViewById(R.id.info_birthdy);
        info_birthdy.setText(dataEntity.getBirthday() + "");
        EditText info_phone = (EditText) rootView.findViewById(R.id.info_phone);
        info_phone.setText(dataEntity.getPhone() + "");

        //性别

        TextView info_sex = (TextView) rootView.findViewById(R.id.info_sex);
        // The sex label comes from babySex, which was taken from the cached baby or set by the
        // toggle. The server data is not used for it.
        if (babySex.equals("girl")) {
            info_sex.setText("女");
        } else {
            info_sex.setText("男");
        }
        rootView.findViewById(R.id.baby_gravatar).requestFocus();
        hideWait();
        // After a successful load, canback is false, so an admin cannot go back until onBack runs
        // or a save succeeds.
        canback = false;
    }

    /**
     * A failed load (status 300) keeps dataDone false, so canBack lets the user leave without
     * saving.
     */
    public void onEventMainThread(BabyInfoEvent babyInfoEvent) {
        if (babyInfoEvent.getStatus() == 300) {
            hideWait();
            dataDone = false;
            showToast("请求失败：" + babyInfoEvent.getMsgString());
        } else {
            hideWait();
            dataDone = true;
            update(babyInfoEvent.getData());
        }
    }

    private String relate = "";

    /**
     * Builds the birthday as yyyy-MM-dd. monthOfYear counts from 0, so 1 is added and the month is
     * padded when the value is below 9. For example, year 2015, month 2, day 5 gives "2015-03-05".
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TextView info_birthdy = (TextView) rootView.findViewById(R.id.info_birthdy);
            String sYear = year + "";
            String sMonth = (monthOfYear + 1) + "";
            String sDay = dayOfMonth + "";
            if (monthOfYear < 9) {
                sMonth = "0" + sMonth;
            }
            if (dayOfMonth < 10) {
                sDay = "0" + sDay;
            }
            info_birthdy.setText(sYear + "-" + sMonth + "-" + sDay);

        }
    };

    private String babySex = "";
    /**
     * Keeps weight between 1 and 300. A value over 300 or below 1 shows a toast and is replaced
     * with "1": "350" becomes "1", and so does "0". Setting "1" runs the watcher again, and that
     * value passes. An empty field only shows a toast; onSave then rejects it.
     */
    private TextWatcher watcher_weight = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                if (Integer.valueOf(s.toString()) > 300) {
                    showToast("最大为300");
                    ((EditText) rootView.findViewById(R.id.info_weight)).setText("1");
                } else if (Integer.valueOf(s.toString()) < 1) {
                    showToast("最小为1");
                    ((EditText) rootView.findViewById(R.id.info_weight)).setText("1");
                }
            } else {
                showToast("不可为空");
            }
        }
    };
    /**
     * Same rule as for weight, applied to height: values outside 1 to 300 become "1", and an empty
     * field only shows a toast.
     */
    private TextWatcher watcher_height = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!TextUtils.isEmpty(s)) {
                if (Integer.valueOf(s.toString()) > 300) {
                    showToast("最大为300");
                    ((EditText) rootView.findViewById(R.id.info_height)).setText("1");
                } else if (Integer.valueOf(s.toString()) < 1) {
                    showToast("最小为1");
                    ((EditText) rootView.findViewById(R.id.info_height)).setText("1");
                }
            } else {
                showToast("不可为空");
            }
        }
    };

    CustomChooseDialog dialog;

    /**
     * mHeadPicPath is picked once and then reused, so each new picture overwrites the same cache
     * file. savedHeadPath is set only by saveFile.
     */
    private String mHeadPicPath = "";
    private String savedHeadPath = "";

    /**
     * Gives each camera capture a random .jpg name, so one shot never overwrites another.
     */
    private String getPhotoFileName() {
        return UUID.randomUUID().toString() + ".jpg";
    }

    private File mPictureFile;
    private File PHOTO_DIR;

    /**
     * mkdir creates only the Img_TMP folder inside the app cache directory. The returned path is
     * that folder plus a random .png name.
     */
    private String getHeadImgURI() {
        File IMG_DIR = new File(getActivity().getCacheDir() + "/Img_TMP/");

        if (!IMG_DIR.exists()) {
            IMG_DIR.mkdir();
        }
        return IMG_DIR + File.separator + UUID.randomUUID().toString() + ".png";
    }

    /**
     * Gallery request with crop extras asking for a 1:1 image of 240 by 240 pixels, returned as a
     * bitmap in the "data" extra.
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

    /**
     * The positive button takes a photo, and the negative button picks one from the gallery. The
     * camera writes to a random file under the external DCIM/Camera/head folder. That file and
     * folder are kept in fields so the crop step can read the file and delete it later.
     */
    public void showGetPictureDialog() {

        CustomChooseDialog.Builder db = new CustomChooseDialog.Builder(getBaseActivity());
        db.setTitle("选择头像");
        db.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/head/");
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }

                mPictureFile = new File(PHOTO_DIR, getPhotoFileName());  //随机算法获得图片名

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPictureFile));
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
        // Cancelled or failed results are ignored, leaving the previous picture and savedHeadPath as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA_PICTURE) {
                // The camera wrote its photo to mPictureFile through EXTRA_OUTPUT, so that file is
                // sent to be cropped instead of reading data.
                doCropPhoto(mPictureFile);
            } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
                // On KitKat and later, when a Uri is returned, it is turned into a file path by
                // getPath and sent to be cropped, and the rest of this branch is skipped.
                // Otherwise the bitmap comes from the "data" extra, or is decoded from the Uri's
                // path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.getData() != null) {
                    doCropPhoto(new File(getPath(getBaseActivity(), data.getData())));
                    return;
                }
                Bundle extras = data.getExtras();
                Bitmap photo;
                if (extras != null) {
                    photo = (Bitmap) extras.get("data");
                } else {
                    Uri uri = data.getData();
                    photo = BitmapFactory.decodeFile(uri.getPath());
                }
                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }

                // saveFile sets savedHeadPath, so the next onSave sends this picture.
                saveFile(photo, mHeadPicPath);
                ImageView newHeadIMG = (ImageView) rootView.findViewById(R.id.baby_gravatar);
                newHeadIMG.setImageBitmap(photo);

            } else if (requestCode == REQUEST_CODE_PICTURE_CUT) {
                // The crop result is a bitmap in the "data" extra. It is saved first, and then the
                // camera's temporary file and folder are deleted, because the picture now lives in
                // the cache file.
                Bitmap bitmapHead = data.getParcelableExtra("data");
                if (mHeadPicPath.equals("")) {
                    mHeadPicPath = getHeadImgURI();
                }

                saveFile(bitmapHead, mHeadPicPath);
                if (mPictureFile != null) {
                    if (mPictureFile.exists()) {
                        mPictureFile.delete();
                    }
                }
                if (PHOTO_DIR != null) {
                    if (PHOTO_DIR.exists()) {
                        PHOTO_DIR.delete();
                    }
                }
                ImageView newHeadIMG = (ImageView) rootView.findViewById(R.id.baby_gravatar);
                newHeadIMG.setImageBitmap(bitmapHead);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If starting the crop activity throws, for example when no app handles the crop action, a
     * toast says no cropping program was found. The picture and savedHeadPath stay as they were.
     */
    protected void doCropPhoto(File f) {
        try {
            // 启动裁剪程序剪辑这个照片
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, REQUEST_CODE_PICTURE_CUT);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "未找到裁剪程序", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the system crop action for a 1:1 image of 240 by 240 pixels, returned as a bitmap in
     * the "data" extra. onActivityResult reads that extra for REQUEST_CODE_PICTURE_CUT.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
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

    public File saveFile(Bitmap bm, String filePath) {
        File file = null;
        BufferedOutputStream bos = null;
        boolean written = false;
        try {
            file = new File(filePath);
            // The parent folder is everything before the last separator: ".../cache/Img_TMP/a.png"
            // gives ".../cache/Img_TMP". It is created if missing.
            int end = filePath.lastIndexOf(File.separator);
            String parentPath = filePath.substring(0, end);
            File parentDir = new File(parentPath);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // The file is written as PNG, for which the quality value 100 has no effect. written
            // is true only if compress reports success. Any exception, including one from a null
            // bitmap, is caught and leaves written false.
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
        // savedHeadPath ends up holding the absolute path of the last file written here, and onSave
        // sends it as the picture path. It stays "" until a picture is picked or cropped, and goes
        // back to "" when there was no bitmap or the write failed.
        savedHeadPath = written ? file.getAbsolutePath() : "";
        // The File is returned even when writing failed. Callers should check savedHeadPath, not
        // this return value.
        return file;
    }


}
