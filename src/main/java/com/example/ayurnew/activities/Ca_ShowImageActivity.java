/*
 * Shows the images of one scan folder in a two-column grid, lets the user add pages from the
 * camera or the gallery, and exports all shown pages as one PDF. onCreate picks the folder: first
 * the "folderName" preference, then the parent of the "path" extra when there is no
 * "directory_name" extra, else "directory_name" under the app-named external storage directory.
 * Each onResume runs LoadPhotos, which fills pathList and the adapter's items from that folder's
 * ".jpg" files or from DBHelper paths for the stored count. convertit turns pathList into PDF
 * pages, so the PDF follows whatever was last loaded. A successful save records the count in the
 * database, clears the folder preference and returns to the home screen.
 */
package com.example.ayurnew.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.Ca_ShowImageAdatper;
import com.example.ayurnew.helper.DBHelper;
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

public class Ca_ShowImageActivity extends BaseActivity implements View.OnClickListener {


    private GridLayoutManager layoutManager;
    private ImageView back;
    private TextView fab;
    public RecyclerView rvPics;
    /**
     * Absolute paths of the images in display order. LoadPhotos rebuilds it, and convertit reads
     * it to make one PDF page per entry.
     */
    List<String> pathList;
    private TextView tvName;
    private ImageView fabCamera, fabGallery;
    /**
     * Request code that tells onActivityResult the result came from openCamera rather than from
     * the gallery pick.
     */
    private static final int CAMERA = 152;
    DBHelper helper;
    File file;
    /**
     * path is the folder the add-image limit is checked against. folder, lastWord and
     * directory_name are the candidate folder names, tried in the order set in onCreate and again
     * in PDFAsyncTask.
     */
    String path, lastWord, directory_name, folder;

    private ProgressDialog pdLoading;
    /**
     * Mirrors the "count" preference. LoadPhotos uses it to choose which stored paths to show,
     * convertit sets it to 0, and PDFAsyncTask rereads it before insertId.
     */
    public int count;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    String text;
    Button ok, cancel;
    private EditText etPdfName;
    private int save;
    private Uri selectedImage;
    File[] listFile;
    String imgDecodableString;
    private Uri uri;

    public Ca_ShowImageAdatper adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_activity_show_image);
        // A builder with no detections enabled gives a VM policy that checks nothing, and it
        // replaces any VM policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        loadgoogle(this);
         pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading");

        back = findViewById(R.id.back);
        tvName = findViewById(R.id.tv_name);
        pathList = new ArrayList<>();
        helper = new DBHelper(this);
        directory_name = getIntent().getStringExtra("directory_name");

        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        folder = preferences.getString("folderName", "");
        editor = preferences.edit();
        // matches with an empty pattern is true only for an empty string, so this branch runs when
        // a folder name was saved in preferences, and that name wins over both intent extras.
        if (!folder.matches("")) {
            path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + folder;
            tvName.setText(folder);
        } else {
            // With no directory_name extra, the screen was opened with a file path: that file's
            // parent directory becomes the folder, and the "name" extra becomes the title.
            if (directory_name == null) {
                path = getIntent().getStringExtra("path");
                path = new File(path).getParent();
                lastWord = getIntent().getStringExtra("name");
                tvName.setText(lastWord);
            } else {
                path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + directory_name;
                tvName.setText(directory_name);
            }
        }


        back.setOnClickListener(this);

        fab = findViewById(R.id.fab);
        fabCamera = findViewById(R.id.fab_camera);
        fabGallery = findViewById(R.id.fab_gallery);

        fabCamera.setOnClickListener(this);
        fabGallery.setOnClickListener(this);
        fab.setOnClickListener(this);

        rvPics = findViewById(R.id.rvPics);

        // LoadPhotos later sets a fresh two-column manager again when it attaches the adapter.
        layoutManager = new GridLayoutManager(this, 2);

        rvPics.setLayoutManager(layoutManager);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.fab_camera:
                // The limit counts every entry in the folder, not only images. With 20 entries a
                // new picture is allowed; with 21 the toast is shown instead.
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
            case R.id.fab:

                // The "save" counter is raised each time the dialog opens, before the user
                // confirms or cancels. If the key was never stored, it starts from count.
                save = preferences.getInt("save", count);
                save++;
                editor.putInt("save", save);
                editor.apply();

                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(this);

                View dialogLayout = inflater.inflate(R.layout.ca_save_popup, null);

                etPdfName = dialogLayout.findViewById(R.id.etPDFName);
                // The PDF name defaults to the title shown on this screen, and the user can edit
                // it.
                etPdfName.setText(tvName.getText().toString());

                ok = dialogLayout.findViewById(R.id.ok);
                cancel = dialogLayout.findViewById(R.id.cancel);

                dialog.setContentView(dialogLayout);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // text must be set before the task starts, because doInBackground passes
                        // it to convertit as the file name without the ".pdf" suffix.
                        text = etPdfName.getText().toString();
                        new PDFAsyncTask().execute();
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Zero dim and a transparent window background let the full-screen popup layout
                // show over the activity.
                dialog.getWindow().setDimAmount(0);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();


                break;
        }

    }

    /**
     * Runs convertit off the main thread behind its own progress dialog. Its pdLoading field hides
     * the activity's field of the same name.
     */
    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdLoading;
        boolean saved;

        PDFAsyncTask() {
            pdLoading = new ProgressDialog(Ca_ShowImageActivity.this);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pdLoading.setMessage("Saving as PDF...");
            // The dialog is not shown while the activity is finishing, so it is never attached to
            // a closing window.
            if (!isFinishing()) {
                pdLoading.show();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Chooses the directory name with the same precedence as onCreate: the preference
            // folder, then the "name" extra, then directory_name.
            if (!folder.matches("")) {
                saved = convertit(folder, text);
            } else {
                if (directory_name == null) {
                    saved = convertit(lastWord, text);
                } else {
                    saved = convertit(directory_name, text);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            // A PDF that could not be written is not recorded, and the pages stay on screen.
            if (!saved) {
                pdLoading.dismiss();
                Toast.makeText(Ca_ShowImageActivity.this, "Can't save PDF", Toast.LENGTH_SHORT).show();
                return;
            }

            // count is reread from preferences, keeping the current value when the key is unset,
            // and is stored through insertId before the folder preference is cleared.
            count = preferences.getInt("count", count);
            helper.insertId(count);

            // Clearing folderName makes the next visit to this screen use its intent extras again.
            editor.putString("folderName", "");
            editor.apply();
            pdLoading.dismiss();
            startActivity(new Intent(Ca_ShowImageActivity.this,Ca_HomeActivity.class));
            finish();

        }

    }

    /**
     * Collects image paths on a background thread, then builds a new adapter over the collected
     * items on the main thread and attaches it to the grid.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {


        private ProgressDialog dialog;
        ArrayList<Ca_DetailItem> items = new ArrayList<>();
        String folderName;
        private Ca_DetailItem item;

        public LoadPhotos(String folderName) {
            this.folderName = folderName;


        }

        @Override
        public void onPreExecute() {
            dialog = ProgressDialog.show(Ca_ShowImageActivity.this, "Loading", "Loading...", true);
            dialog.show();


        }

        @Override
        public String doInBackground(String... arg0) {


            // With a saved folder, the directory is listed. Any file whose name contains ".jpg"
            // anywhere is kept, so "p1.jpg" counts, and the order is whatever File.listFiles
            // returns.
            if (!folder.matches("")) {
                file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/" + folder);
                if (file.isDirectory()) {
                    // Both lists are cleared first, so a repeated onResume does not show each
                    // image twice.
                    pathList.clear();
                    items.clear();
                    listFile = file.listFiles();
                    for (File file : listFile) {
                        if (file.getName().contains(".jpg")) {
                            pathList.add(file.getAbsolutePath());
                            item = new Ca_DetailItem(file.getAbsolutePath());
                            items.add(item);
                        }
                        // Posted once per directory entry. It refreshes only the adapter left from
                        // an earlier load, if there is one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the adapter is only created in onPostExecute
                                if (adapter != null) {
                                    adapter.refresh();
                                }
                            }
                        });

                    }
                }
            } else {
                // With no folder, the paths come from the database for the stored count, and any
                // path whose file no longer exists is dropped.
                count = preferences.getInt("count", count);
                pathList.clear();
                List<String> strings = helper.getAllPath(count);

                for (String st : strings) {
                    File file = new File(st);
                    if (file.exists() && file.getName().contains(".jpg")) {
                        pathList.add(file.getAbsolutePath());
                        item = new Ca_DetailItem(file.getAbsolutePath());
                        items.add(item);
                    }
                }

            }

            // The returned string is not used by onPostExecute.
            return String.valueOf(file);
        }

        @Override
        public void onPostExecute(String _path) {

            // A new adapter is built on each run, so this run's items replace what the grid showed
            // before.
            adapter = new Ca_ShowImageAdatper(Ca_ShowImageActivity.this, items, directory_name);
            rvPics.setLayoutManager(new GridLayoutManager(Ca_ShowImageActivity.this, 2));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            });

            rvPics.setAdapter(adapter);

            dialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, such as after the image flow started from
        // onActivityResult, so the grid is rebuilt each time.
        new LoadPhotos(folder).execute();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this opens Ca_HomeActivity and finishes this activity.
        super.onBackPressed();
        startActivity(new Intent(Ca_ShowImageActivity.this, Ca_HomeActivity.class));
        finish();
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent is sent only if some app can handle it; otherwise the tap does
        // nothing. The camera writes to the Uri from Utils.getCameraFileUri instead of returning
        // the image in the result.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getCameraFileUri(this));
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }

    public void openMediaContent() {
        Intent openPhotoIntent = new Intent(Intent.ACTION_PICK);
        openPhotoIntent.setType("image/*");
        // The picked image comes back to onActivityResult under PICKFILE_REQUEST_CODE.
        startActivityForResult(openPhotoIntent, ScanConstants.PICKFILE_REQUEST_CODE);
    }

    /**
     * Builds the PDF in memory and writes it only once it is complete, so a failure leaves no
     * partial file and returns false.
     */
    public boolean convertit(String dir, String fileName) {
        try {
            //create object of Document class
            count = 0;
            // A4 page with 5-point margins on each side.
            Document mDoc = new Document(PageSize.A4, 5, 5, 5, 5);
            String mFileName = fileName;
            // The target is external storage, then the app name, then dir, then fileName plus
            // ".pdf". FileOutputStream replaces an existing file with that name.
            String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + dir + "/" + mFileName + ".pdf";
            //the PDF's bytes until it is complete
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();

            //create object of PdfWriter
            PdfWriter.getInstance(mDoc, pdf);

            //open the document
            mDoc.open();


            //add one page per image, centered on the page
            for (int j = 0; j < pathList.size(); j++) {
                mDoc.newPage();
                Image img = Image.getInstance(pathList.get(j));
                Log.i("PAGE_WD", String.valueOf(mDoc.getPageSize().getWidth()));
                Log.i("PAGE_HE", String.valueOf(mDoc.getPageSize().getHeight()));

                // scaleToFit keeps the aspect ratio and fits the image to the full page size, not
                // to the area inside the margins.
                img.scaleToFit(mDoc.getPageSize().getWidth(), mDoc.getPageSize().getHeight());

                img.setAlignment(Image.ALIGN_CENTER);
                // Half of the leftover space on each axis centres the image. For example, a 595 by
                // 400 point image on the 595 by 842 A4 page leaves 0 and 442, so it is placed at
                // (0, 221).
                float documentWidth = PageSize.A4.getWidth() - img.getScaledWidth();
                float documentHeight = PageSize.A4.getHeight() - img.getScaledHeight();
                img.setAbsolutePosition(documentWidth / 2, documentHeight / 2);
                img.setAlignment(Image.ALIGN_CENTER);
                mDoc.add(img);
            }


            //close document
            mDoc.close();
            // The bytes reach disk only after close has finished the document in memory. An
            // exception anywhere above skips this write.
            try (FileOutputStream out = new FileOutputStream(mFilePath)) {
                pdf.writeTo(out);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // call super
        // A cancelled pick or capture does nothing here.
        if (resultCode == RESULT_OK) {
            // PICKFILE_REQUEST_CODE comes from openMediaContent, the gallery pick.
            if (requestCode == ScanConstants.PICKFILE_REQUEST_CODE) {
                selectedImage = data.getData();
                // The content Uri is turned into a file path so the image can be read through a
                // FileInputStream.
                String path = Utils.getRealPathFromUri(selectedImage, this);
                Log.i("GET_PATH", path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 decodes at full colour depth, four bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap image;
                String test = null;
                try (FileInputStream in = new FileInputStream(new File(path))) {
                    image = BitmapFactory.decodeStream(in, null, options);
                    // The value returned by storeImage is handed to PolygonViewScreen under
                    // "imageTest1", while the camera branch uses "imageTest".
                    test = Utils.storeImage(image, this, "count");


                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(this, PolygonViewScreen.class);
                intent.putExtra("imageTest1", test);
                startActivity(intent);


            } else if (requestCode == CAMERA) {
                try {
                    imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();
                    Bitmap image;
                    // The captured file goes through Utils.compressImage and is decoded from those
                    // bytes, whereas the gallery branch decodes its file directly.
                    byte[] bitmapBuffer = Utils.compressImage(imgDecodableString);
                    image = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
                    String test = Utils.storeImage(image, this, "count");

                    Intent intent = new Intent(this, PolygonViewScreen.class);
                    intent.putExtra("imageTest", test);
                    startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                }


            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
