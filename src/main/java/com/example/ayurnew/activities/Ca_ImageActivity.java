/*
 * Shows a document's images full screen in a ViewPager, starting at the page the caller chose, and
 * lets the user delete the image on screen. The item list, start position and title come from
 * intent extras; the title uses folder when present and directory otherwise. Each page change
 * shows a toast with the page number and the total, and a confirmed delete removes that image's
 * file and closes the screen.
 */
package com.example.ayurnew.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.Ca_SwipeImageAdapter;
import com.example.ayurnew.models.Ca_DetailItem;

import java.io.File;
import java.util.ArrayList;

public class Ca_ImageActivity extends BaseActivity implements View.OnClickListener {


    ViewPager viewPager;
    int position;
    TextView name;
    private String folder;
    private String directoryName;

    ImageView back, delete;
    /**
     * Deserialized from the mItems extra; both the pager and the position toast read it, so the
     * caller must supply it.
     */
    ArrayList<Ca_DetailItem> mItems;
    /**
     * The last page toast, kept so that the next one can cancel it.
     */
    private Toast m_currentToast;
    private String path;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_activity_image);

        back = findViewById(R.id.back);

        folder = getIntent().getStringExtra("folder");
        directoryName = getIntent().getStringExtra("directory");
        position = getIntent().getIntExtra("position", 0);
        mItems = (ArrayList<Ca_DetailItem>) getIntent().getSerializableExtra("mItems");

        delete = findViewById(R.id.delete);

        name = findViewById(R.id.name);
        if (folder != null) {
            name.setText(folder);
        } else {
            name.setText(directoryName);
        }

        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(new Ca_SwipeImageAdapter(this, mItems));
        viewPager.setCurrentItem(position);
        back.setOnClickListener(this);
        // setCurrentItem ran before the page listener was added, so the listener reports no
        // initial page; this check covers a start on page 0, and a start on any other page shows
        // no count until the user swipes.
        if (viewPager.getCurrentItem() == 0) {
            showToast(viewPager.getCurrentItem());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showToast(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        delete.setOnClickListener(this);


    }

    /**
     * Pages are 0-based and the toast is 1-based; e.g. position 2 of 5 items shows "3 / 5".
     * Cancelling the previous toast first keeps quick swipes from queueing toasts.
     */
    public void showToast(int position) {
        if (m_currentToast != null) {
            m_currentToast.cancel();
        }
        m_currentToast = Toast.makeText(this, (position + 1) + " / " + mItems.size(), Toast.LENGTH_LONG);
        m_currentToast.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.delete:
                // The path is taken when delete is tapped, so the dialog acts on the image that
                // was on screen at that moment.
                path = mItems.get(viewPager.getCurrentItem()).getPath();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure want to delete an image");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    File fdelete = new File(path);
                    // The screen closes only if the file existed when OK was pressed and is gone.
                    if (fdelete.exists()) {
                        if (!fdelete.delete()) {
                            Toast.makeText(this, "Can't delete image", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        // Returns to the previous screen, which is not informed of the deletion
                        // through a result.
                        onBackPressed();
                    }
                });

                // Cancel only closes the dialog, through the shared listener.
                builder.setNegativeButton("CANCEL", Ca_DismissListener.INSTANCE);

                builder.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
