/*
 * Feeds a ViewPager one page per IntroSlider. instantiateItem inflates the slide layout, sets the
 * picture resource and title, adds the page to the pager's container and returns the view itself
 * as the page key. destroyItem removes that same view. isViewFromObject matches by identity, which
 * works because the key and the view are one object.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import quabelia.city.passenger.models.IntroSlider;

import com.sydanex.user.R;

import java.util.ArrayList;

/**
 * Pager adapter of the intro slides; each page shows a slide's picture and title.
 */
public class IntroSliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<IntroSlider> sliders;

    public IntroSliderAdapter(Context context, ArrayList<IntroSlider> sliders) {
        this.context = context;
        this.sliders = sliders;
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough, since instantiateItem returns the page view as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the view can be added by hand below; the container must hold
        // the page before its key is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_slider_intro, container, false);
        IntroSlider slider = sliders.get(position);
        ImageView imgSlider = view.findViewById(R.id.imgSlider);
        TextView textTitle = view.findViewById(R.id.textTitle);
        imgSlider.setImageResource(slider.getImgResId());
        textTitle.setText(slider.getTitle());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
