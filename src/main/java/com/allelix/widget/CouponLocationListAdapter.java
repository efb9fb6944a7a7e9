/*
 * Shows coupon locations in a list, each row as one multi-line address. getView inflates the row
 * layout once per recycled view and keeps its text view in a ViewHolder tag. It then joins address
 * 1, address 2, address 3, city, county and PC, decoding each from HTML, with validate putting
 * every non-empty field after the first on its own line. The list given to the constructor is kept
 * as the same object, so items added by addItem or by the caller appear in getCount and getView.
 */
package com.allelix.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.allelix.core.Broker;
import com.allelix.core.ParcelHelper;
import com.allelix.core.model.CouponLocation;

import java.util.ArrayList;

public class CouponLocationListAdapter extends BaseAdapter{
	private ArrayList<CouponLocation> locationList;
	private Context context;
	private TextView textView;
    private String addressString;
    int myId=1;
    private ParcelHelper parcelHelper;

	private LayoutInflater inflater;

    public CouponLocationListAdapter(Context context,ArrayList<CouponLocation> locations){
        parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);

    	locationList = locations;
    	this.context = context;
    	inflater = LayoutInflater.from(context);
	}

    public void addItem(CouponLocation myEntry) {
    	locationList.add(myEntry);
    }
	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public CouponLocation getItem(int position) {
		return locationList.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			// The layout and view ids are looked up by name through the parcel helper.
			convertView = inflater.inflate(parcelHelper.getLayoutId("location_list_adapter"), null );
			holder = new ViewHolder();
			
			try{
				holder.tv = (TextView) convertView.findViewById (parcelHelper.getItemId("listdata"));
			}catch(Exception e){
				
			}
			
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Any exception while building the text is swallowed, such as a null field reaching
		// validate. The row then keeps whatever text it had, which for a recycled view is the
		// previous address.
		try{
			addressString = locationList.get(position).getAddress1();
			addressString =Html.fromHtml(addressString)+"";
			addressString+=validate(locationList.get(position).getAddress2());
			addressString+=validate(locationList.get(position).getAddress3());
			addressString+=validate(locationList.get(position).city);
			addressString+=validate(locationList.get(position).county);
			addressString+=validate(locationList.get(position).PC);
			
			holder.tv.setText(addressString);

		}catch (Exception e){
		}
	
		return convertView;
	}
	
	/**
	 * An empty field adds nothing; any other field adds a newline and its decoded text. So "Leeds"
	 * gives "\nLeeds" and "" gives "", and blank fields leave no empty lines.
	 */
	private String validate(String str){
		if(str.length()>0){
			return "\n"+Html.fromHtml(str);
		}else{
			return str;
		}
	}

	static class ViewHolder {
		TextView tv;
		Button cancel;

	}

}
