/*
 * Supplies the slider library with the view for one home-screen slide: it inflates home_slider and
 * hands that layout and its image view to the base class, which fills the image and wires the
 * slide's events.
 */
package quabelia.city.passenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.sydanex.user.R;

/**
 * A home-screen slide: the image alone, in the home_slider layout.
 */
public class CustomSlider extends BaseSliderView {

    public CustomSlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_slider, null);
        ImageView imgSlider = view.findViewById(R.id.imgSlider);
        bindEventAndShow(view, imgSlider);
        return view;
    }
}
