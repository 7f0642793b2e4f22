/*
 * Builds the view for one tutorial page from pageIndex: indices 0 to 3 inflate a shared layout and
 * fill its two ImageViews with that step's image and text drawables, while any index of 4 or more
 * inflates a separate last-page layout.
 */
package com.dorvaza.dorvaza.Tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvaza.dorvaza.R;

public class TutorialPageFragment extends Fragment {
    /**
     * Read only in onCreateView, so it must be set before the view is created; it is not kept in
     * the fragment's arguments, so a fragment rebuilt through the no-argument constructor sees 0.
     */
    public int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Negative indices also take this branch but match no case, leaving both images as the
        // layout defines them.
        if (pageIndex < 4) {
            view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

            ImageView image = (ImageView)view.findViewById(R.id.TutorialImage);
            // The caption is itself an image, not text.
            ImageView text = (ImageView)view.findViewById(R.id.TutorialText);

            switch (pageIndex) {
                case 0:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_image_step1));
                    text.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_text_step1));
                    break;
                case 1:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_image_step2));
                    text.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_text_step2));
                    break;
                case 2:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_image_step3));
                    text.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_text_step3));
                    break;
                case 3:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_image_step4));
                    text.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_text_step4));
                    break;
            }
        } else {
            view = inflater.inflate(R.layout.fragment_tutorial_last_page, container, false);
        }
        return view;
    }
}
