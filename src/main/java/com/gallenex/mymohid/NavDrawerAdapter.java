/*
 * Supplies the rows of a navigation drawer list. Position 0 is a header row that shows a profile
 * image, name, email, phone and address, and one row per title with its matching icon follows it.
 * The adapter reports one view type for position 0 and another for every other position, creates a
 * holder of that type, and binds either the header fields or the title and icon at the position
 * shifted down by one. Each holder keeps the context and drawer it was built with. A tap on a row
 * closes the drawer and opens a screen chosen by the row's position, while the header's own fields
 * open a web page, mail, the dialer or a map.
 */
package com.gallenex.mymohid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gallenex.mymohid.Announcements.AnnouncementActivity;
import com.gallenex.mymohid.Donation.DonationCategoriesActivity;
import com.gallenex.mymohid.FR.MainFRActivity;
import com.gallenex.mymohid.PR.ProgramActivity;
import com.gallenex.mymohid.salat.MainSalatActivity;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder>{

    private static final int TYPE_HEADER=0;
    private static final int TYPE_ITEM=1;

    /**
     * Titles and icons are read by the same index, so the icon array must be at least as long as
     * the title array; position p in the list shows index p - 1.
     */
    private String[] mNavTitles;
    private int[] mIcons;
    /**
     * Header text values and the drawable resource id for the profile image, set once in the
     * constructor and applied on each header bind.
     */
    private String name;
    private String email;
    private String phone;
    private String address;
    private int profile;
    /**
     * Passed to every holder so that a row tap can close the drawer before it starts another
     * screen.
     */
    private final DrawerLayout navDrawer;

    /**
     * Keeps references to the arrays as given; no copy is made.
     */
    NavDrawerAdapter(String Titles[],int Icons[],String name,String email,String phone,String address,int profile,DrawerLayout navDrawer){
        mNavTitles=Titles;
        mIcons=Icons;
        this.name=name;
        this.email=email;
        this.phone=phone;
        this.address=address;
        this.profile=profile;
        this.navDrawer = navDrawer;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ViewType) {
        if(ViewType==TYPE_ITEM){
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row,viewGroup,false);
            return new ViewHolder(v,ViewType,viewGroup.getContext(), navDrawer);
        }
        else if(ViewType==TYPE_HEADER){
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header,viewGroup,false);
            return new ViewHolder(v,ViewType,viewGroup.getContext(),navDrawer);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holderid was set in the holder's constructor from the view type, so it decides which
        // views exist: item holders never find the header views, and header holders never find the
        // row views. With three titles, position 2 shows mNavTitles[1] and mIcons[1].
        if(holder.Holderid ==TYPE_ITEM) {
            holder.textView.setText(mNavTitles[position - 1]);
            holder.imageView.setImageResource(mIcons[position - 1]);
        }
        else {
            holder.profile.setImageResource(profile);
            holder.mName.setText(name);
            holder.email.setText(email);
            holder.phone.setText(phone);
            holder.address.setText(address);
        }
    }
    @Override
    public int getItemCount() {
        // One extra row for the header, so three titles give a count of 4, positions 0 to 3.
        return mNavTitles.length+1;
    }
    @Override
    public int getItemViewType(int position) {
        if(isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }
    private boolean isPositionHeader(int position){
        return position==0;
    }

    /**
     * Finds the child views for its type once, and serves as the click listener for the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DrawerLayout drawer;
        /**
         * The parent's context from onCreateViewHolder, used to start every activity and to read
         * preferences.
         */
        Context contxt;
        int Holderid;
        TextView textView;
        ImageView imageView;
        ImageView profile;
        TextView mName;
        TextView email;
        TextView phone;
        TextView address;
        public ViewHolder(View itemView,int ViewType,Context c,DrawerLayout drawer){
            super(itemView);
            contxt = c;
            this.drawer = drawer;
            // The row listener is set for both types. In the header, children that have their own
            // listeners take the taps on them, so only taps elsewhere on the header reach onClick
            // with position 0.
            itemView.setOnClickListener(this);
            itemView.setClickable(true);
            if(ViewType==TYPE_ITEM){
                textView=(TextView) itemView.findViewById(R.id.rowText);
                imageView=(ImageView)itemView.findViewById(R.id.rowIcon);
                Holderid = TYPE_ITEM;
            }
            else{
                mName = (TextView) itemView.findViewById(R.id.m_name_slider);
                // Reads the stored site string on each tap, so a change in preferences takes
                // effect without rebinding. An empty value does nothing, and any exception from
                // parsing or starting the activity is caught and printed.
                mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("MMHD", "NAME CLICKED ...");
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contxt);
                        String m_site =  sharedPrefs.getString("m_site", "");

                        try {
                            if( !m_site.equals("") )
                            {
                                // The stored site URL has "-/" in place of ":/"
                                m_site = m_site.replace("-/", ":/");

                                Intent slider_goto = new Intent(Intent.ACTION_VIEW, Uri.parse(m_site));
                                contxt.startActivity(slider_goto);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                email = (TextView) itemView.findViewById(R.id.email);
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The address comes from the text the adapter bound to this view, not from
                        // the adapter's fields.
                        String m_email =  email.getText().toString();

                        Log.d("MMHD", "EMAIL CLICKED ...");
                        // ACTION_SEND with type text/plain lets the user pick a sending app; the
                        // recipient goes in as a one-element array, as EXTRA_EMAIL expects.
                        Intent slider_goto = new Intent(Intent.ACTION_SEND);
                        slider_goto.putExtra(Intent.EXTRA_EMAIL, new String[]{m_email});
                        slider_goto.putExtra(Intent.EXTRA_SUBJECT, "Message for " + contxt.getResources().getString(R.string.masjid_name));
                        slider_goto.putExtra(Intent.EXTRA_TEXT, "\n\n\nThis message is sent from Mobile app of " + contxt.getResources().getString(R.string.masjid_name) + "\n Powered by AppSuite a product of Example Software (www.vendor.example)");
                        slider_goto.setType("text/plain");
                        contxt.startActivity(slider_goto);

                    }
                });
                phone = (TextView) itemView.findViewById(R.id.masjidPhone);
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialer opens with the displayed number filled in; ACTION_DIAL does
                        // not place the call itself.
                        String call = phone.getText().toString();

                        Log.d("MMHD", "PHONE CLICKED ...");

                        Intent slider_goto = new Intent(Intent.ACTION_DIAL);
                        slider_goto.setData(Uri.parse("tel:" + call));
                        contxt.startActivity(slider_goto);

                    }
                });
                address = (TextView) itemView.findViewById(R.id.masjidAddress);
                address.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String m_address =  address.getText().toString();

                        Log.d("MMHD", "ADDRESS CLICKED ...");
                        // Create a Uri from an intent string. Use the result to create an Intent.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" +  Uri.encode(m_address));

                        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.setPackage("com.google.android.apps.maps");

                        // Attempt to start an activity that can handle the Intent
                        if (mapIntent.resolveActivity(contxt.getPackageManager()) != null) {
                            // Reached only when resolveActivity finds a handler in that package;
                            // otherwise the tap does nothing.
                            contxt.startActivity(mapIntent);
                        }
                    }
                });
                profile = (ImageView) itemView.findViewById(R.id.circleView);
                profile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Log.d("MMHD", "PROFILE PICTURE CLICKED ...");

                        // Same steps as the name tap, so the picture also opens the stored site.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contxt);
                        String m_site =  sharedPrefs.getString("m_site", "");

                        try {
                            if( !m_site.equals("") )
                            {
                                m_site = m_site.replace("-/", ":/");

                                Intent slider_goto = new Intent(Intent.ACTION_VIEW, Uri.parse(m_site));
                                contxt.startActivity(slider_goto);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                // Marks this holder as a header so that onBindViewHolder fills the header views.
                Holderid = TYPE_HEADER;
            }
        }
        @Override
        public void onClick(View v) {
            Log.d("MMHD", "CLICKED ...");
            // The adapter position maps to the menu: 0 is the header, and each number n is the
            // title at index n - 1. Position 5, and any position not listed below, falls to the
            // default and shows a coming-soon toast.
            int cPos = getPosition();
            // The drawer is closed first, so every tap, the header included, shuts the drawer even
            // when nothing is started.
            drawer.closeDrawers();

            switch (cPos) {

                case 0: break;
                case 1:
                    Intent d1 = new Intent(contxt, DonationCategoriesActivity.class);
                    contxt.startActivity(d1);
                    break;
                case 2:
                    Intent pr = new Intent(contxt, ProgramActivity.class);
                    contxt.startActivity(pr);
                    break;
                case 3:
                    // fr_details is split at '?' and its first piece again at ':', and the first
                    // field decides what happens. For example, "A:1?B" gives fr[0] "A:1" and
                    // fr_val "A". A stored value whose first field is "No Event" starts nothing
                    // and shows no toast, while an empty value shows the toast.
                    SharedPreferences sharedPrefs_fr = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                    String fr_details = sharedPrefs_fr.getString("fr_details", "");

                    if( !fr_details.equals("") )
                    {
                        String[] fr = fr_details.split("\\?");
                        String[] rfr = fr[0].split(":");
                        String fr_val = rfr[0];
                        if( !fr_val.equals("No Event") )
                        {
                            Intent fr_upd = new Intent(contxt, MainFRActivity.class);
                            contxt.startActivity(fr_upd);

                        }
                    } else
                        Toast.makeText(v.getContext(), "No Fundraiser found !", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Intent prayer_time = new Intent(contxt, MainSalatActivity.class);
                    contxt.startActivity(prayer_time);
                    break;
                case 6:
                    Intent a1 = new Intent(contxt, AnnouncementActivity.class);
                    contxt.startActivity(a1);
                    break;
                case 7:
                    Intent prefs = new Intent(contxt, SettingsPref.class);
                    // Passes the XML resource id for the settings screen under the extra key
                    // menu_type.
                    prefs.putExtra("menu_type", R.xml.prefs);
                    contxt.startActivity(prefs);
                    break;

                default:
                    Toast.makeText(contxt, "COMING SOON ....",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
