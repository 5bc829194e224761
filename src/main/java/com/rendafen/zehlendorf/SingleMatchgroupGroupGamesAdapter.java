/*
 * Turns a list of Spiel objects into rows of the match list, one inflated layout per match.
 * getView fills the two team names, venue and date from the Spiel at that position. It also loads
 * both flags but then hides their image views. The goals show the stored texts, or "-" for both
 * when the first team's goals are the text "null". The constructor also reads an "admin" value
 * from "MyPrefs", defaulting to "0".
 */
package com.rendafen.zehlendorf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class SingleMatchgroupGroupGamesAdapter extends BaseAdapter {
    private HashMap<String, String> mapping;
	Context context;
    int[] imageId;
    /**
     * Static, so every new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    List<Spiel> result;
    Button myBtn;
    private String admin;
    private String overviewType;
    private int spielId;

    public SingleMatchgroupGroupGamesAdapter(Context mainActivity, List<Spiel> spiele) {
        result=spiele;
        context=mainActivity;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        admin = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("admin", "0");
    }

    public class Holder{
    	TextView teamName1;
    	TextView teamName2;
    	ImageView flagView1;
    	ImageView flagView2;
    	ImageView flagView3;
    	ImageView flagView4;
        TextView date;
        TextView venue;
        TextView goalsM1;
        TextView goalsM2;
        TextView toreTippM1;
        TextView toreTippM2;
		TextView tv_points;
	}

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer; the match for it is result.get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }    


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and never reuses convertView, so the Holder only groups
        // lookups within this call.
        Holder holder=new Holder();
        View rowView=inflater.inflate(R.layout.activity_matchesofgroups_item, null);

        
		   holder.teamName1=(TextView) rowView.findViewById(R.id.spiele_m1);
		   holder.teamName1.setText(result.get(position).getMannschaftName1());
		   
	       
		   holder.teamName2=(TextView) rowView.findViewById(R.id.spiele_m2);
		   holder.teamName2.setText(result.get(position).getMannschaftName2());

		   holder.goalsM1=(TextView) rowView.findViewById(R.id.toreM1);
		   holder.goalsM2=(TextView) rowView.findViewById(R.id.toreM2);

		   holder.venue=(TextView) rowView.findViewById(R.id.spiel_ort);
   		   holder.venue.setText(result.get(position).getAustragungsOrt());
   		   holder.date=(TextView) rowView.findViewById(R.id.betView_text_t2);
		   holder.date.setText(result.get(position).getSpielDatum());
	 
	       
		   holder.flagView1=(ImageView) rowView.findViewById(R.id.imageViewM1);
 	       Bitmap flagge = result.get(position).getFlagge1();
 	       holder.flagView1.setImageBitmap(flagge);

 	      
 	       holder.flagView2=(ImageView) rowView.findViewById(R.id.imageViewM2);
	       flagge = result.get(position).getFlagge2();
	       holder.flagView2.setImageBitmap(flagge);

	       // The flags are set above but both views are hidden here, so no flag is shown.
	       holder.flagView1.setVisibility(View.GONE);
	       holder.flagView2.setVisibility(View.GONE);
	       // toreM1 must be non-null before a row is drawn; only the first team's value decides
	       // whether both score fields show numbers or "-".
	       if (!result.get(position).getToreM1().equals("null")) {
	    	   holder.goalsM1.setText(String.valueOf(result.get(position).getToreM1()));
	    	   holder.goalsM2.setText(String.valueOf(result.get(position).getToreM2()));
	       }
	       else {
	    	   holder.goalsM1.setText("-");
	    	   holder.goalsM2.setText("-");
	       }
	       
		 return rowView;
    }
}
