/*
 * Shows the JPG pages kept in one folder under the app's directory on external storage. It also
 * adds pages from the camera or gallery, renames the folder's PDF and rebuilds that PDF from the
 * pages. onCreate reads the folder from the "folder" extra, shows the PDF's base name as the
 * title, saves the folder under "folderName" in "Prefs", and starts LoadPhotos; onResume starts
 * another load. LoadPhotos rebuilds the shared pathList, and convertit (run by PDFAsyncTask from
 * the fab button) turns it into one PDF page per image. Camera and gallery results are stored
 * through Utils and handed to PolygonViewScreen.
 */
package com.example.ayurnew.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.Ca_DetailAdapter;
import com.example.ayurnew.models.Ca_DetailItem;
import com.example.ayurnew.models.ScanConstants;
import com.example.ayurnew.models.Utils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Ca_DetailActivity extends BaseActivity implements View.OnClickListener {
    public File file;
    public File[] listFile;
    public RecyclerView rvPics;
    public String folder;
    /**
     * Request code that onActivityResult uses to tell a camera result from a gallery pick, which
     * arrives under ScanConstants.PICKFILE_REQUEST_CODE.
     */
    private static final int CAMERA = 152;
    private Uri selectedImage;
    ArrayList<Bitmap> bitmaps;

    LinearLayout  galleryCameraLayout;

    private String path;
    private File directory;
    private File[] listFiles;
    private EditText etPdfName;
    private Button ok;
    private Button cancel;
    private View view;
    /**
     * Absolute paths of the folder's .jpg files in listFiles order, cleared and refilled by each
     * LoadPhotos run; convertit makes one page per entry in this order.
     */
    List<String> pathList;
    /**
     * PDF base name: the text before the first dot, so "notes.v2.pdf" gives "notes". It is shown
     * in tvName and prefilled in the rename dialog; it stays null if the folder has no PDF.
     */
    private String ext;
    private String imgDecodableString;
    private ImageView fab_camera, fab_gallery;
    private ImageView back;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    TextView tvName;
    TextView fab, rename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_activity_detail);

        // A VmPolicy with no detections set replaces any stricter one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        loadgoogle(this);

        back = findViewById(R.id.back);
        tvName = findViewById(R.id.tv_name);

        // Here path still ends with a slash and names the app directory; directory is that plus
        // the folder extra.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
        folder = getIntent().getStringExtra("folder");
        directory = new File(path, folder);
        listFiles = directory.listFiles();
        // Every name containing ".pdf" overwrites the title, so with several PDFs the last one in
        // listFiles order wins; with none, tvName keeps its layout text.
        for (File file : listFiles) {
            if (file.getName().contains(".pdf")) {
                ext = file.getName().substring(0, file.getName().indexOf("."));
                tvName.setText(ext);
            }
        }
        pathList = new ArrayList<>();

        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        back.setOnClickListener(this);
        editor.putString("folderName", folder);
        editor.apply();

        galleryCameraLayout = findViewById(R.id.gallery_cam_layout);

        bitmaps = new ArrayList<>();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        rvPics = findViewById(R.id.rvPics);
        file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/" + folder);
        listFile = file.listFiles();

        // The count covers every entry in the folder, the PDF included, not just images: 20 JPGs
        // plus one PDF gives 21 and hides the camera and gallery buttons. Visibility is set only
        // here, while onClick checks the same limit again on each tap.
        if (listFile.length < 21)
        {
            galleryCameraLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            galleryCameraLayout.setVisibility(View.GONE);
        }

        fab_camera = findViewById(R.id.fab_camera);
        fab_gallery = findViewById(R.id.fab_gallery);
        // From here path names the folder itself, with no trailing slash; the limit checks in
        // onClick count its entries.
        path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + folder;
        rename = findViewById(R.id.rename);
        rename.setOnClickListener(this);
        fab_camera.setOnClickListener(this);
        fab_gallery.setOnClickListener(this);
        new LoadPhotos(folder).execute();
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Any installed app that can take a picture may answer this intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera app writes the full picture to this URI; the CAMERA branch of
            // onActivityResult then reads the file named by Utils.getCameraFilePath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getCameraFileUri(this));
            startActivityForResult(intent, CAMERA);
        }
    }

    public void openMediaContent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The picked image comes back to onActivityResult under PICKFILE_REQUEST_CODE with its
        // content URI in data.
        startActivityForResult(photoPickerIntent, ScanConstants.PICKFILE_REQUEST_CODE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The PDF is built from pathList as the last LoadPhotos run left it.
                new PDFAsyncTask().execute();


                break;

            case R.id.back:
                onBackPressed();
                break;

            case R.id.fab_camera:
                // The folder is listed again on every tap, so the limit follows pages added since
                // onCreate.
                if (new File(path).listFiles().length < 21) {
                    openCamera();
                } else {
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fab_gallery:
                if (new File(path).listFiles().length < 21) {
                    openMediaContent();
                } else {
                    Toast.makeText(this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rename:
                renameFile();
                break;
        }
    }

    /**
     * Opens a full-screen dialog prefilled with ext. OK renames each file whose name contains
     * ".pdf" to the typed text plus ".pdf", then rescans the folder to refresh the title; Cancel
     * only closes the dialog.
     */
    public void renameFile() {


        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(this).inflate(R.layout.ca_save_popup, null);

        etPdfName = view.findViewById(R.id.etPDFName);
        etPdfName.setText(ext);
        ok = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);
        dialog.setContentView(view);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local path hides the field, so the folder path used by the limit checks is
                // untouched. The directory and listFiles fields are overwritten, though.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
                directory = new File(path, folder);
                listFiles = directory.listFiles();
                ext = etPdfName.getText().toString();

                // The boolean from renameTo is not checked, so a failed rename keeps the old name.
                // The rescan below then shows whatever name is actually on disk.
                for (File file : listFiles) {
                    if (file.getName().contains(".pdf")) {
                        File directory2 = new File(directory.getAbsolutePath(), etPdfName.getText().toString() + ".pdf");
                        file.renameTo(directory2);
                    }
                }

                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
                directory = new File(path, folder);
                listFiles = directory.listFiles();

                // The title and ext are read back from disk rather than taken from the text field,
                // so they match the file as it now stands.
                for (File file : listFiles) {
                    if (file.getName().contains(".pdf")) {
                        ext = file.getName().substring(0, file.getName().indexOf("."));
                        tvName.setText(ext);
                    }
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        // Dimming is switched on but with an amount of zero, so the screen behind is not darkened;
        // the transparent background leaves only the inflated layout visible.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.dimAmount = 0.0f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Deletes depth-first: subfolders are emptied before their parent, and failures on single
     * files are ignored. The result is that of deleting dir itself. A missing dir gives false, and
     * a dir that listFiles cannot read returns true without deleting anything.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dir.delete());
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadPhotos(folder).execute();
    }

    @Override
    public void onBackPressed() {
        // The base call already finishes this activity; the home screen is then started
        // explicitly.
        super.onBackPressed();
        startActivity(new Intent(Ca_DetailActivity.this, Ca_HomeActivity.class));
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created when the task is constructed, on the main thread, since execute is called from
         * there.
         */
        ProgressDialog pdLoading = new ProgressDialog(Ca_DetailActivity.this);
        boolean saved;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving as PDF...");
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Runs on a worker thread; saved is read in onPostExecute, which runs on the main
            // thread after this returns.
            saved = convertit(folder);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            if (!saved) {
                Toast.makeText(Ca_DetailActivity.this, "Can't save PDF", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only on success. On failure the early return above keeps the ImageCompressor
            // cache folder, which is otherwise deleted from the external cache, or from the
            // internal cache when external storage is unavailable.
            startActivity(new Intent(Ca_DetailActivity.this, Ca_HomeActivity.class));
            finish();

            File cacheDir = getExternalCacheDir();
            if (cacheDir == null)
                cacheDir = getCacheDir();
            String rootDir = cacheDir.getAbsolutePath();
            File myDir = new File(rootDir + "/ImageCompressor");
            deleteDirectory(myDir);
        }
    }

    /**
     * Each file in the folder whose name contains ".pdf" gets its content replaced with one page per
     * entry of pathList, in pathList order. That order is whatever LoadPhotos last built. The PDF
     * is built in memory and written over the old one only once it is complete, so a failure keeps
     * the old PDF and returns false.
     */
    public boolean convertit(String f) {
        try {
            // A4 page with 5-point margins on every side. The images are placed at absolute
            // positions, so the margins do not move them.
            Document document = new Document(PageSize.A4, 5, 5, 5, 5);
            String root = Environment.getExternalStorageDirectory().toString();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
            File myDir = new File(path, f);
            File[] listFiles = myDir.listFiles();
            for (File fx : listFiles) {
                if (fx.getName().contains(".pdf")) {
                    if (fx.exists()) {
                        String fname = fx.getName();
                        // Same folder and name as fx, so the rewrite replaces the PDF in place.
                        File file = new File(root + "/" + getResources().getString(R.string.app_name) + "/" + f, fname);
                        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                        // The writer fills an in-memory buffer, and the file on disk is not opened
                        // until the document is closed.
                        PdfWriter.getInstance(document, pdf);
                        document.open();
                        for (int i = 0; i < pathList.size(); i++) {
                            document.newPage();
                            Image image = Image.getInstance(pathList.get(i));

                            // scaleToFit keeps the aspect ratio within the full A4 page of 595 by
                            // 842 points. A 1000 by 1000 image becomes 595 by 595 and is placed at
                            // x = 0, y = (842 - 595) / 2 = 123.5, centring it.
                            image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());//Scale image to pdf size
                            image.setAlignment(Image.ALIGN_CENTER);
                            image.setAbsolutePosition(
                                    (PageSize.A4.getWidth() - image.getScaledWidth()) / 2,
                                    (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                            document.add(image);
                        }
                        document.close();
                        // Writing only after close means the old file is replaced by a complete
                        // PDF; try-with-resources closes the stream even if the write fails.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            pdf.writeTo(out);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker returns a result other than RESULT_OK and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA) {
                try {
                    File file = Utils.getCameraFilePath(this);
                    imgDecodableString = file.getAbsolutePath();

                    // The captured file is compressed to JPEG-style bytes, decoded back into a
                    // Bitmap and saved again through Utils.storeImage. The saved path goes to
                    // PolygonViewScreen as "imageTest".
                    byte[] imageByteArray = Utils.compressImage(imgDecodableString);

                    String bitmapPath = Utils.storeImage(BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length), this, "count");

                    // Unlike the gallery branch, this intent carries no "edit" or "folder" extra.
                    Intent intent = new Intent(this, PolygonViewScreen.class);
                    intent.putExtra("imageTest", bitmapPath);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ScanConstants.PICKFILE_REQUEST_CODE) {
                selectedImage = data.getData();
                // The content URI is turned into a file path, so that it can be opened with a
                // FileInputStream below.
                String picturePath = Utils.getRealPathFromUri(selectedImage, this);
                Log.i("GET_PATH", picturePath);
                String path = null;
                BitmapFactory.Options bOptions = new BitmapFactory.Options();
                bOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try (FileInputStream in = new FileInputStream(new File(picturePath))) {
                    // The gallery image is decoded at full size in ARGB_8888. If the file cannot
                    // be read, a toast says so and PolygonViewScreen is not started.
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, bOptions);
                    path = Utils.storeImage(bitmap, this, "count");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The gallery branch passes the stored copy as "imageTest1" together with "edit"
                // and the current folder.
                Intent intent = new Intent(this, PolygonViewScreen.class);
                intent.putExtra("edit", "edit");
                intent.putExtra("imageTest1", path);
                intent.putExtra("folder", folder);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }

    /**
     * Scans the folder on a worker thread and collects each .jpg into both pathList and a fresh
     * item list. On the main thread it then installs a new two-column grid adapter and closes the
     * loading dialog it opened.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {

        /**
         * A new list for each task instance, while pathList is the activity's shared list and is
         * cleared in place.
         */
        ArrayList<Ca_DetailItem> items = new ArrayList<>();
        private ProgressDialog dialog ;
        private Ca_DetailItem item;
        String folder;

        public LoadPhotos(String folder) {
            this.folder = folder;
        }

        @Override
        public void onPreExecute() {
            dialog = ProgressDialog.show(Ca_DetailActivity.this, "Loading", "Loading...", true);
            dialog.show();
        }

        public String doInBackground(String... args) {

            // Overwrites the activity's file and listFile fields with the folder's current
            // contents.
            file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/" + folder);
            // If the folder is not a directory, items stays empty but pathList keeps the entries
            // from the previous load.
            if (file.isDirectory()) {
                items.clear();
                pathList.clear();
                listFile = file.listFiles();
                for (File image : listFile) {
                    // The match is case-sensitive and anywhere in the name, so "a.JPG" is skipped
                    // while "a.jpg.bak" is included.
                    if (image.getName().contains(".jpg")) {
                        pathList.add(image.getAbsolutePath());//add image to list
                        item = new Ca_DetailItem(image.getAbsolutePath());
                        items.add(item);
                    }
                }
            }

            return String.valueOf(bitmaps);
        }

        public void onPostExecute(String abc) {
            Ca_DetailAdapter adapter = new Ca_DetailAdapter(Ca_DetailActivity.this, items, folder);
            rvPics.setLayoutManager(new GridLayoutManager(Ca_DetailActivity.this, 2));
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once, before the adapter is attached.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            rvPics.setAdapter(adapter);
            // Dismissed only after the new adapter is in place, so the loading dialog covers the
            // whole rebuild.
            dialog.dismiss();
        }
    }
}
