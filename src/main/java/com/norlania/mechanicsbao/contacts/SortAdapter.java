/*
 * Shows SortModel contacts, already ordered by sort letter, with a letter header on the first row
 * of each letter group. A row gets a header when its position equals the first position holding
 * the same first character. The SectionIndexer methods use that character's char value as the
 * section number. The check mark shows only when isContactsList is false.
 */
package com.norlania.mechanicsbao.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.view.RoundImageView;

import java.util.List;

/**
 * 按字母分组的好友列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list;
	private Context mContext;
	private boolean isContactsList;// true 为普通联系人列表，不显示选中标记

	public SortAdapter(Context mContext, List<SortModel> list, boolean isContactsList) {
		this.mContext = mContext;
		this.list = list;
		this.isContactsList = isContactsList;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_friend, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sort_catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.sort_name);
			viewHolder.ivHead = (RoundImageView) view.findViewById(R.id.sort_hdimg);
			viewHolder.ivCheck = (ImageView) view.findViewById(R.id.sort_check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// Only the first row of each letter gets a header; letters A, A, B give headers on rows 0
		// and 2. This needs rows grouped by letter, because a letter that appears in separate runs
		// gets a header only at its first row.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		viewHolder.ivCheck.setVisibility(isContactsList ? View.GONE : View.VISIBLE);
		String hdimg = model.getHdimg();
		// Values of 6 to 49 characters are taken as server paths and get the host prepended, even
		// when they start with http. Other values starting with http load as-is, e.g. a
		// 60-character URL. Null and all other values show the default image.
		if (hdimg != null && hdimg.length() > 5 && hdimg.length() < 50) {
			ConfigUrl.loadingImg.displayImage("http://app-server.example" + hdimg,
					viewHolder.ivHead, LoadingImg.option3);
		} else if (hdimg != null && hdimg.startsWith("http")) {
			ConfigUrl.loadingImg.displayImage(hdimg, viewHolder.ivHead, LoadingImg.option3);
		} else {
			viewHolder.ivHead.setImageResource(R.drawable.ic_my_abnormal);
		}
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		RoundImageView ivHead;
		ImageView ivCheck;
	}

	/**
	 * 根据位置取所属字母的 char 值
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter, e.g. "B" gives 66. An empty sort
		// string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据字母的 char 值取该字母第一次出现的位置，没有则返回 -1
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each getView may cost one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * No section array is supplied; callers use the char codes directly as section numbers.
	 */
	public Object[] getSections() {
		return null;
	}
}
