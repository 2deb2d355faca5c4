/*
 * Hosts a list of search results and lets the user switch its sort order. The title comes from the
 * "item_clicked" preference, cleaned up for display, or from the "user_input" extra when the
 * search type is "keyword". On start, a popularity-sorted list fragment fills content_frame. The
 * floating button opens a popup that swaps in the popularity or distance fragment. Going back
 * clears "user_input" and "item_clicked" in the shared preferences; the distance fragment treats
 * an empty "user_input" as a category search.
 */
package com.lormenex.admin.exploreme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class ListActivity extends AppCompatActivity {

    /**
     * Static, so it holds the last list fragment created by any instance of this activity.
     */
    public static Fragment fragment = null;
    public static SharedPreferences myPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The launching intent is expected to carry "searchType", because it is dereferenced
        // further down without a null check.
        final String searchType = getIntent().getStringExtra("searchType");
        String user_input = getIntent().getStringExtra("user_input");

        myPreferences = this.getSharedPreferences("exploreMePref", Context.MODE_PRIVATE); //retrieve the app's shared preferences
        // "Results" is used only when the key is absent; after a back press the key holds an empty
        // string, which gives an empty title.
        String title = myPreferences.getString("item_clicked","Results");
        // Example: "art_gallery|museum" becomes "art_gallery , museum" here, then "art gallery ,
        // museum" after the underscore step, then lowercase.
        if (title.contains("|")) {
            title = title.replace("|", " , ");
        }
        if (title.contains("_")) {
            title = title.replace("_", " ");
        }
        title = title.toLowerCase();  //convert to lowercase
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        setSupportActionBar(toolbar);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // A keyword search overrides the category title with the text the user typed.
        if(searchType.equalsIgnoreCase("keyword")){
            toolbar.setTitle(user_input);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the button, so the menu opens next to it.
                PopupMenu popup = new PopupMenu(ListActivity.this, fab);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == R.id.one){
                            fragment = new ListContentFragment_bypopularity();
                            if (fragment != null) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // The tag names the fragment in the fragment manager; replace
                                // removes whichever list fragment was shown before.
                                ft.replace(R.id.content_frame, fragment,"popularity");
                                ft.commit();
                            }
                        }
                        else if(item.getItemId() == R.id.two) {
                            fragment = new ListContentFragment_bydistance();
                            if (fragment != null) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.content_frame, fragment,"distance");
                                ft.commit();
                            }
                        }
                        // Returns true for every item, including ids other than these two, so the
                        // click is always consumed.
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        });

        // The list opens sorted by popularity; the distance order appears only after the user
        // picks it from the popup.
        fragment = new ListContentFragment_bypopularity();
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment,"popularity");
            ft.commit();
        }
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The two keys are reset to empty strings rather than removed, so later reads get ""
        // instead of their defaults. commit writes synchronously, so the next screen already sees
        // the cleared values.
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("user_input", "");
        editor.putString("item_clicked","");
        editor.commit();
    }
}
