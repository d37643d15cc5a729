/*
 * Home screen: a grid of six service tiles that each open a screen of their own. Icons and titles
 * are parallel lists in the same order, and a tile's position decides which activity the click
 * listener starts. On Android M and later it also asks at runtime for external-storage read
 * access.
 */
package com.sytetor.allvid.easyvideodownload;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sytetor.allvid.R;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;

public class Home1Activity extends AppCompatActivity{
    ArrayList<Integer> icons;
    ArrayList<String> titles;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wel);

        icons = new ArrayList<Integer>();
        titles = new ArrayList<String>();


        // The order here must match the titles list below and the positions 0–5 in the click
        // listener, or tiles will open the wrong screen.
        icons.add(R.drawable.instagram);
        icons.add(R.drawable.facebook);
        icons.add(R.drawable.dailymotion);
        icons.add(R.drawable.vimeo);
        icons.add(R.drawable.tune);
        icons.add(android.R.drawable.stat_sys_download_done);
        titles.add("Instagram");
        titles.add("Facebook");
        titles.add("Dailymotion");
        titles.add("Vimeo");
        titles.add("Tune PK");
        titles.add("Download");


        GridView g = (GridView) findViewById(R.id.grid);
        g.setAdapter(new GridAdapter(this, icons,titles));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Position to screen: 0 Instagram, 1 Facebook (FBdata), 2 Dailymotion, 3 Vimeo, 4
                // Tune PK, 5 the download list.
                if (position==0) {
                    startActivity(new Intent(Home1Activity.this, InstaActivity.class));
                }

                if (position==1) {
                    startActivity(new Intent(Home1Activity.this, FBdata.class));

                }
                if (position==2) {
                    startActivity(new Intent(Home1Activity.this, DaillyActivity.class));
                }
                if (position==3) {
                    startActivity(new Intent(Home1Activity.this, VimActivity.class));

                }
                if (position==4) {

                    startActivity(new Intent(Home1Activity.this, TuneActivity.class));
                }

                if (position==5) {

                    startActivity(new Intent(Home1Activity.this, DownloadListFragment.class));
                }
            }
        });

        //first we will check the permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkAndRequestPermissions();
        }
    }

    /**
     * Returns true when storage read access is already granted. Otherwise it requests that
     * permission and returns false. onCreate does not read the result.
     */
    private boolean checkAndRequestPermissions() {
        int callPermission = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
        int storagePermission = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();



        // Only READ_EXTERNAL_STORAGE is added to the request list; the phone-state check result is
        // not added.
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        //if permission is not granted we will try to request the permission
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), STORAGE_PERMISSION_CODE);
        return false;
    }


    //callback of request permission method
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case STORAGE_PERMISSION_CODE: {
                // A grant passes this check but triggers no action, and a denial is not handled
                // either, so neither outcome changes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {



                }
                break;
            }

        }
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
