/*
 * Feeds an expandable list in which each group is a package type and each child is a package of
 * that type. Group rows show the type's name in a large font. Child rows show one label that
 * getChild builds from the package's volume, its duration in days and its price, so getChildView
 * only has to set that string. Views are reused through convertView, and ids come from hash codes
 * with stable ids turned off.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sollelia.app.R;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.data.PackageGroup;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class InternetPackageTypeAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PackageGroup> packageGroupSparseArray = new ArrayList<PackageGroup>();

	public InternetPackageTypeAdapter(Context context, ArrayList<PackageGroup> packageGroupSparseArray) {
		this.context = context;
		this.packageGroupSparseArray = packageGroupSparseArray;
		// The inflater is taken from the Activity, so the context must be one.
		inflater = ((Activity)context).getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The packages are cast to an ArrayList, so getPackages must return one.
		ArrayList<Internet3GProduct> internet3gPackageList = (ArrayList<Internet3GProduct>) packageGroupSparseArray.get(groupPosition).getPackages();
		Internet3GProduct internet3gPkg = internet3gPackageList.get(childPosition);
		String item = "";
		String volume = internet3gPkg.getVolume();
		// Each part is added only when present and ends with a dash. With volume V, 30 days and
		// price P, the label reads formatted V, "-", "30-", then formatted P and the unit. Without
		// a volume, the label starts at the days.
		if(volume.length() > 0){
			volume = Tools.formatVolume(context, volume);
			item = volume + "-"; 
		}
		String duration = internet3gPkg.getDays();
		if(duration.length() > 0){
			duration += "-";
			item += duration;
		}
		String price = internet3gPkg.getOriginalAmount();
		// With no price, the label ends on the dash left by the last part; a package with no parts
		// gives an empty label.
		if(null != price && !TextUtils.isEmpty(price)){
			price = "" + price;
			item += Tools.formatPriceToFarsi(price) + " " + context.getString(R.string.amount_unit_irr_fa);
		}
		return item;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the package's hash code, so two equal packages in one group share an id.
		// Because hasStableIds returns false, the list does not rely on these ids across changes.
		int id = ((ArrayList<Internet3GProduct>) packageGroupSparseArray.get(groupPosition).getPackages()).get(childPosition).hashCode();
		return id;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String pkgTitle = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params from the XML are dropped.
			convertView = inflater.inflate(R.layout.internet_child_item, null);
		}

		KarenTextView packageName = (KarenTextView) convertView.findViewById(R.id.title);
		packageName.setText(pkgTitle);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return packageGroupSparseArray.get(groupPosition).getPackages().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return packageGroupSparseArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return packageGroupSparseArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return packageGroupSparseArray.get(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.internet_item, null);
		}
		PackageGroup packageGroup = (PackageGroup) getGroup(groupPosition);
		KarenTextView title = (KarenTextView) convertView.findViewById(R.id.title);
		title.setText(PackageGroup.getPackageTypeNameId(context, packageGroup.getGroupTitle()));
		// The size is read in pixels from the dimension resource and applied as pixels, so the
		// already scaled value is not scaled again.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_font_size_xlarge));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int packageGroup, int arg1) {
		return true;
	}
}
