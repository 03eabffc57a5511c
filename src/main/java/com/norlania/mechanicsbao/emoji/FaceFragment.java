/*
 * Shows the emoji panel and forwards taps to the activity it is attached to. onAttach casts that
 * activity to OnEmojiClickListener, so a host that does not implement it fails with
 * ClassCastException at attach time. onCreateView then fills a grid from EmojiUtil.EMOJIS and
 * wires the delete button to onEmojiDelete.
 */
package com.norlania.mechanicsbao.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.norlania.mechanicsbao.R;

/** Emoji panel: a grid of emoji and a delete key, reported to the host activity. */
public class FaceFragment extends Fragment {

	public interface OnEmojiClickListener {
		void onEmojiDelete();

		void onEmojiClick(Emoji emoji);
	}

	private OnEmojiClickListener listener;

	/**
	 * Factory with no arguments; the fragment keeps no per-instance settings.
	 */
	public static FaceFragment Instance() {
		return new FaceFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnEmojiClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_face, container, false);
		GridView grid = (GridView) view.findViewById(R.id.face_grid);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_face,
				EmojiUtil.EMOJIS));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions equal array indices because the adapter was built from this same
				// EMOJIS array; for example, position 2 sends the third string.
				listener.onEmojiClick(new Emoji(EmojiUtil.EMOJIS[position]));
			}
		});
		view.findViewById(R.id.face_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEmojiDelete();
			}
		});
		return view;
	}
}
