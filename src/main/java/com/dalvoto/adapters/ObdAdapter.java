/*
 * Shows four OBD system rows (powertrain, chassis, body, network) and colours each by the highest
 * criticalness among the issues whose code falls in that system. The constructor seeds every
 * system with -1, meaning no issue. setIssues recomputes the four maxima from the first letter of
 * each OBD code, writes them back under the same keys and redraws. getItemViewType maps each value
 * to one of three looks: -1 is ok, below 3 is a warning, and 3 or more is critical.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.OBDComplexInfo;

import java.util.ArrayList;
import java.util.List;

public class ObdAdapter extends BaseAdapter {

	private static final int ALL_IS_OK = 0;
	private static final int NOT_CRITICAL_ERROR = 1;
	private static final int CRITICAL_ERROR = 2;
	
	private final Context context;
	/**
	 * The key is a string resource id and the value is the highest criticalness, or -1 for none.
	 * The same four keys are always written, so the size stays 4, matching getCount.
	 */
	private SparseIntArray array;
	
	public ObdAdapter(Context context) {
		this.context = context;
		array = new SparseIntArray();
		// The -1 sentinel is replaced only by a criticalness greater than -1.
		array.put(R.string.text_obd_systems_fr_powertrain, -1);
		array.put(R.string.text_obd_systems_fr_chassis, -1);
		array.put(R.string.text_obd_systems_fr_body, -1);
		array.put(R.string.text_obd_systems_fr_network, -1);
	}
	
	public void setIssues(List<OBDComplexInfo> infos) {
		if (infos == null) {
			// A null list is treated as empty, so all four systems reset to -1 and every row shows
			// ok.
			infos = new ArrayList<OBDComplexInfo>();
		}
		
		// The locals restart at -1 on every call, so earlier results do not carry over, and a
		// system with no matching codes returns to ok.
		int powertrainMaxCriticalness = -1;
		int chassisMaxCriticalness = -1;
		int bodyMaxCriticalness = -1;
		int networkMaxCriticalness = -1;
		
		for (OBDComplexInfo info : infos) {
			int criticalness = info.getIssue().getCriticalness();
			// Each info needs a non-null issue with a non-empty code. The match is
			// case-insensitive, and codes with other letters are skipped. Example: P0300 with
			// criticalness 2 and p0420 with criticalness 4 leave powertrain at 4, which is
			// critical; a single C1234 with criticalness 1 gives chassis 1, which is a warning.
			switch (info.getIssue().getOdbCode().charAt(0)) {
			case 'P':
			case 'p':
				if (powertrainMaxCriticalness < criticalness) {
					powertrainMaxCriticalness = criticalness;
				}
				break;
			case 'C':
			case 'c':
				if (chassisMaxCriticalness < criticalness) {
					chassisMaxCriticalness = criticalness;
				}
				break;
			case 'B':
			case 'b':
				if (bodyMaxCriticalness < criticalness) {
					bodyMaxCriticalness = criticalness;
				}
				break;
			case 'U':
			case 'u':
				if (networkMaxCriticalness < criticalness) {
					networkMaxCriticalness = criticalness;
				}
				break;
			}
		}

		// put on an existing key replaces only its value, so the key set and the row count stay
		// the same.
		array.put(R.string.text_obd_systems_fr_powertrain, powertrainMaxCriticalness);
		array.put(R.string.text_obd_systems_fr_chassis, chassisMaxCriticalness);
		array.put(R.string.text_obd_systems_fr_body, bodyMaxCriticalness);
		array.put(R.string.text_obd_systems_fr_network, networkMaxCriticalness);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// This fixed count relies on the four keys seeded in the constructor.
		return 4;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// valueAt follows ascending key order, so the row order depends on the numeric values of
		// the generated resource ids, not on the order of the puts.
		int criticalness = array.valueAt(position);
		// Values below -1 are also less than 3, so they map to NOT_CRITICAL_ERROR.
		if (criticalness == -1) {
			return ALL_IS_OK;
		} else if (criticalness < 3) {
			return NOT_CRITICAL_ERROR;
		} else {
			return CRITICAL_ERROR;
		}
	}
	
	@Override
	public Integer getItem(int position) {
		return array.keyAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.obd_systems_list_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		holder.name.setText(getItem(position));
		
		// Each branch resets the colour and both views' visibility, because a recycled row may
		// still show another state.
		switch (getItemViewType(position)) {
		case ALL_IS_OK:
			holder.name.setTextColor(context.getResources().getColor(R.color.design_white));
			holder.image.setVisibility(View.INVISIBLE);
			holder.okText.setVisibility(View.VISIBLE);
			break;
		case NOT_CRITICAL_ERROR:
			holder.name.setTextColor(context.getResources().getColor(R.color.obd_yellow));
			holder.okText.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.ic_warining);
			holder.image.setVisibility(View.VISIBLE);
			break;
		case CRITICAL_ERROR:
			holder.name.setTextColor(context.getResources().getColor(R.color.obd_red));
			holder.okText.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.ic_stop);
			holder.image.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		
		ImageView image;
		TextView name;
		TextView okText;
		
		public ViewHolder(View view) {
			this.image = (ImageView) view.findViewById(R.id.obd_systems_list_row_image);
			this.name = (TextView) view.findViewById(R.id.obd_systems_list_row_name);
			this.okText = (TextView) view.findViewById(R.id.obd_systems_list_row_ok_text);
		}
	}
}
