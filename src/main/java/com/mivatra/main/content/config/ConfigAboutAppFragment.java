package com.mivatra.main.content.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivatra.main.R;
import com.mivatra.main.util.AppHelper;

/**
 * 設定-アプリ情報のためのFragment
 */
public class ConfigAboutAppFragment extends Fragment {

    /**
     * 画面生成処理
     *
     * @param inflater           Layoutを展開する
     * @param container          親のViewGroup
     * @param savedInstanceState 復元情報
     * @return Viewを返す
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                                     ViewGroup container,
                             @Nullable
                                     Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_config_info,
                container,
                false
                                    );
        // The version name is read through AppHelper for the host Activity.
        TextView version = root.findViewById(R.id.version);
        version.setText(AppHelper.getInstance()
                                .getVersionName(getActivity()));
        TextView savedText = root.findViewById(R.id.text);
        LinearLayout savedParent = root.findViewById(R.id.text_container);
        // Empty saved text hides the whole container rather than showing an empty row. The equals
        // call requires getSavedString to be non-null.
        if (AppHelper.getInstance()
                    .getSavedString()
                    .equals("")) savedParent.setVisibility(View.GONE);
        else savedText.setText(AppHelper.getInstance()
                                       .getSavedString());
        return root;
    }
}
