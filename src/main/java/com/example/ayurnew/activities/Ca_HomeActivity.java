/*
 * Runs the home screen: it lists document folders from external storage with their thumbnails, and
 * it starts processing of a new image taken from the gallery or the camera. Filewalker rebuilds
 * docItems from folders named after the app name plus an id from DBHelper. onCreate and every
 * onResume hand that list to a fresh Ca_DocsAdapter. The gallery/camera chooser dialog opens from
 * the fab, or by itself when the stored count equals the count extra, and leads to
 * openMediaContent or openCamera. Their results come back in onActivityResult, where the image is
 * decoded and saved through Utils.storeImage, the stored count is advanced, and PolygonViewScreen
 * is started with both.
 */
package com.example.ayurnew.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.Ca_DocsAdapter;
import com.example.ayurnew.helper.DBHelper;
import com.example.ayurnew.models.Ca_DocItem;
import com.example.ayurnew.models.ScanConstants;
import com.example.ayurnew.models.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class Ca_HomeActivity extends BaseActivity {
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    private static final String TAG = "HomeActivity";
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    /**
     * Request code for the capture intent, matched in onActivityResult alongside
     * ScanConstants.PICKFILE_REQUEST_CODE.
     */
    private static final int CAMERA = 152;
    TextView tvName;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * save and count are read from the private Prefs file, and countExtra from the launching
     * intent's count extra (0 if absent); only count is advanced and written back after an image
     * is chosen.
     */
    int save;
    int countExtra;
    int count;
    private ImageView fab;
    private RecyclerView rvDocs;

    /**
     * Shared by every Filewalker pass and never cleared, so folders matched on earlier passes stay
     * in it; the set keeps first-found order and ignores a path added again.
     */
    public LinkedHashSet<File> fileList;
    private String dirpath;
    private File file;
    public Ca_DocItem docItem;
    /**
     * Replaced with a new list at the start of every walk, not cleared in place.
     */
    ArrayList<Ca_DocItem> docItems;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Ca_DocsAdapter adapter;
    private Uri uri;
    private String path;
    boolean isActivityResumed = false;
    /**
     * Set once the system will no longer show the storage permission dialog; from then on
     * permission() stops requesting.
     */
    boolean permissionRefused = false;
    DBHelper helper;
    static {
        // Runs once when the class loads, before any instance exists; a load failure is only
        // logged, so the activity still starts.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            Log.i("ERROR", "Unable to load OpenCV");
        } else {
            Log.i("SUCCESS", "OpenCV loaded");
        }
    }

    private Uri selectedImage;
    private String imgDecodableString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_activity_home);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        loadgoogle(Ca_HomeActivity.this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        LinearLayout layout = findViewById(R.id.layout_AdView);
        AdSize adSize = AdSize.LARGE_BANNER;
        loadgooglenativeAdsFragment(this, layout, adSize);

        helper = new DBHelper(this);
        // Image folder named by IMAGE_DIRECTORY at the external storage root, made if missing; it
        // is a different folder from the app-name folder that Filewalker scans.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY); // declare the path of directory
        if (!folder.exists()) {
            folder.mkdirs();
        }
        file = new File(String.valueOf(folder));

        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        save = preferences.getInt("save", 0);
        countExtra = getIntent().getIntExtra("count", 0);
        count = preferences.getInt("count", 0);
        fab = findViewById(R.id.fab);
        tvName = findViewById(R.id.name);
        tvName.setText(getResources().getString(R.string.app_name));

        // The chooser opens by itself only when a count has been stored and it equals the count
        // passed in the intent; e.g. stored 2 with extra 2 opens it, stored 2 with no extra (0)
        // does not.
        if (count != 0) {
            if (count == countExtra) {
                final Dialog dialog2 = new Dialog(Ca_HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.ca_custom_gal_cam_dialog);
                ImageView camera = dialog2.findViewById(R.id.camera);
                ImageView gallery = dialog2.findViewById(R.id.gallery);
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMediaContent();
                    }
                });
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                    }
                });
                Window window = dialog2.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // FLAG_DIM_BEHIND is set but the dim amount is 0, so nothing behind is darkened;
                // the transparent ColorDrawable makes the window background fully transparent.
                wlp.dimAmount = 0.0f;
                dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog2.show();

            }
        }

        // The fab opens the same chooser through CameraButtonClickListener.
        fab.setOnClickListener(new CameraButtonClickListener());

        rvDocs = findViewById(R.id.rvDocs);

        docItems = new ArrayList<Ca_DocItem>();
        Filewalker fw = new Filewalker();
        String root_sd = Environment.getExternalStorageDirectory().toString();
        File file = new File(root_sd,"/" + getResources().getString(R.string.app_name));
        fileList = new LinkedHashSet<File>();
        // walk() replaces docItems with a new list, so the adapter must be built after it
        // returns.
        fw.walk(file);

        adapter = new Ca_DocsAdapter(this, docItems);
        rvDocs.setAdapter(adapter);
        rvDocs.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Asks for storage access only if it is still missing and the user has not permanently
     * refused; it is called from every onResume.
     */
    public void permission() {
        List<String> permissionsNeeded = checkPermissions();
        if (permissionsNeeded.size() != 0 && !permissionRefused) {
            requestPermissions();   //request permission
        }
    }

    /**
     * Returns the permissions that are not yet granted, here zero or one entry
     * (WRITE_EXTERNAL_STORAGE); an empty list means there is nothing to ask for.
     */
    private List<String> checkPermissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return listPermissionsNeeded;

    }

    /**
     * Checks again before asking, so an already granted permission is not requested; the answer
     * arrives in onRequestPermissionsResult with request code 0.
     */
    private void requestPermissions() {
        List<String> listPermissionsNeeded = checkPermissions();

        if (listPermissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial asks again straight away while the system still shows its dialog; once it no
        // longer does ("don't ask again"), this screen stops asking, on resume too. The loop stops
        // at the first denied storage result.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionRefused = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (!permissionRefused) {
                    requestPermissions();   //request permission
                }
                break;
            } else {
                // Reached for each result that is not a denied storage permission; it only logs.
                Log.e(TAG, "onRequestPermissionsResult: ");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The permission request is asynchronous, so the walk below runs with whatever access is
        // granted at this moment.
        permission();

        // On first start the folder is walked in onCreate and again here; walking on each resume
        // also drops folders deleted while another screen was on top, because they are no longer
        // directories.
        Filewalker fw = new Filewalker();
        dirpath = Environment.getExternalStorageDirectory().toString();
        File root = new File(dirpath, "/" + getResources().getString(R.string.app_name));
        fw.walk(root);


        // A new adapter is required because walk() swapped docItems for a fresh list, and the
        // old adapter still holds the previous one.
        adapter = new Ca_DocsAdapter(this, docItems);
        rvDocs.setAdapter(adapter);
        rvDocs.setLayoutManager(new LinearLayoutManager(this));
    }

    public void openMediaContent() {
        // The result returns to onActivityResult under PICKFILE_REQUEST_CODE, with the picked
        // content Uri in data.
        Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, ScanConstants.PICKFILE_REQUEST_CODE);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, nothing starts, but isActivityResumed is still set
        // below.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera writes, through the app's FileProvider, to the path from
            // Utils.getCameraFilePath; the CAMERA branch of onActivityResult reads that same path back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getCameraFileUri(this));
            startActivityForResult(intent, CAMERA);
        }
        isActivityResumed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, and count stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ScanConstants.PICKFILE_REQUEST_CODE) {

                // A content Uri; it is turned into a file path below because the image is read
                // through FileInputStream.
                selectedImage = data.getData();

                // count advances when it is 0 or differs from countExtra, and is saved under count
                // in Prefs; e.g. 0 becomes 1, 3 with extra 0 becomes 4, and 3 with extra 3 stays
                // 3.
                if (count == 0) {
                    count++;
                    editor.putInt("count", count).apply();
                } else if (count != countExtra) {
                    count++;
                    editor.putInt("count", count).apply();
                }
                String path = Utils.getRealPathFromUri(selectedImage, Ca_HomeActivity.this);
                Log.i("GET_PATH", path);

                // Requests a full 32-bit ARGB bitmap from the decoder.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                String imageTest = null;
                try (FileInputStream in = new FileInputStream(new File(path))) {
                    // If the file cannot be read, a toast says so and the next screen is not
                    // started.
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    // The string that Utils.storeImage returns for the saved copy is what the next
                    // screen receives, not the gallery path.
                    imageTest = Utils.storeImage(bitmap, Ca_HomeActivity.this, "count");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The gallery result is passed under the key imageTest1 together with the current
                // count; the camera branch uses imageTest instead.
                Intent i = new Intent(this, PolygonViewScreen.class);
                i.putExtra("count", count);
                i.putExtra("imageTest1", imageTest);
                startActivity(i);

            } else if (requestCode == CAMERA) {

                // The outer catch only logs; failures while loading or saving the photo are caught
                // by the inner block, which also shows a toast.
                try {
                    if (count == 0) {
                        count++;
                        editor.putInt("count", count).apply();
                    } else if (count != countExtra) {
                        count++;
                        editor.putInt("count", count).apply();
                    }

                    try {
                        // This is the same file that openCamera passed to the camera as
                        // EXTRA_OUTPUT, so the photo is read from disk and data is not used.
                        imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();

                        // Utils.compressImage returns encoded bytes, which are decoded back into a
                        // bitmap and then stored the same way as a gallery image.
                        byte[] bytesArray = Utils.compressImage(imgDecodableString);
                        Bitmap cameraImage = BitmapFactory.decodeByteArray(bytesArray, 0, bytesArray.length);

                        String imageTest = Utils.storeImage(cameraImage, Ca_HomeActivity.this, "count");

                        Intent i = new Intent(this, PolygonViewScreen.class);
                        i.putExtra("count", count);
                        i.putExtra("imageTest", imageTest);
                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity is
        // not destroyed by the key press.
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds and shows a new full-screen, untitled chooser dialog on each fab tap, wired to
     * openMediaContent and openCamera like the one in onCreate.
     */
    private class CameraButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final Dialog dialog2 = new Dialog(Ca_HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.ca_custom_gal_cam_dialog);
            ImageView camera = dialog2.findViewById(R.id.camera);
            ImageView gallery = dialog2.findViewById(R.id.gallery);
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMediaContent();
                }
            });
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera();
                }
            });
            Window window = dialog2.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.dimAmount = 0.0f;
            dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog2.show();
        }
    }

    /**
     * An inner class, so walk reads and replaces the activity's docItems and uses its fileList and
     * helper directly.
     */
    public class Filewalker {

        public void walk(File root) {
            docItems = new ArrayList<Ca_DocItem>();
            Calendar cal = Calendar.getInstance();
            // listFiles returns null when root is missing or is not a directory; returning then
            // leaves docItems as the new empty list.
            File[] list = root.listFiles();
            if (list == null) return;
            for (File f : list) {

                // A child is kept when its whole name equals the app name followed by one of the
                // DB ids, with matches treating that text as a pattern; e.g. ids 1 and 4 keep
                // folders named app name + 1 and app name + 4.
                for (int id : helper.getAllIds()) {
                    if (f.getName().matches(getResources().getString(R.string.app_name) + id)) {
                        fileList.add(new File(f.getAbsolutePath()));
                    }
                }
            }
            // Walks the accumulated set, not only this pass's matches; entries that are no longer
            // directories are skipped, and a folder named thumbnails is excluded.
            for (File f : fileList) {
                if (f.isDirectory() && !f.getName().equals("thumbnails")) {
                    docItem = null;
                    Bitmap myBitmap = null;
                    File fl = Environment.getExternalStorageDirectory();
                    // Thumbnail path is external root / app name / thumbnails / folder name +
                    // .jpg; e.g. a folder named app name + 4 uses thumbnails/ app name + 4 .jpg.
                    File checkfile = new File(fl,"/" + getResources().getString(R.string.app_name)+ "/thumbnails/" + f.getName() + ".jpg");
                    try (FileInputStream fs = new FileInputStream(checkfile)) {
                        myBitmap = BitmapFactory.decodeStream(fs);

                        System.out.println("File name" + checkfile);
                        System.out.println("bitmap" + myBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The item is added even when the thumbnail could not be opened or decoded;
                    // myBitmap is then null.
                    docItem = new Ca_DocItem(f.getName(),  myBitmap);
                    docItems.add(docItem);
                }
            }
        }
    }
}
