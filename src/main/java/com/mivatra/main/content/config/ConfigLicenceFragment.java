/*
 * Builds a static licence list by inflating one cell per entry of two parallel string arrays,
 * titles and contents, into the layout's container.
 */
package com.mivatra.main.content.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.valvilio.sdtd.user.R;

public class ConfigLicenceFragment extends Fragment {
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.fragment_config_licence,
			container, false);
		ViewGroup container2 = parent.findViewById(jp.co.valvilio.sdtd.user.R.id.container);
		String[] titles = getResources().getStringArray(R.array.licence_list_titles);
		String[] contents = getResources().getStringArray(R.array.licence_list_contents);

		// The title count drives the loop, so contents needs at least as many entries; extra
		// contents are never shown.
		for (int i =0, count = titles.length; i < count; i++) {
			String title = titles[i];
			String content = contents[i];

			// Inflated with no parent, so the cell's root layout attributes are not applied and
			// addView gives it the container's defaults.
			View child = inflater.inflate(R.layout.cell_licence,null);
			TextView tTitle = (TextView)child.findViewById(R.id.title);
			TextView tContent = (TextView)child.findViewById(R.id.content);
			tTitle.setText(title);
			tContent.setText(content);

			container2.addView(child);
		}

		return parent;
	}
}
