/*
 * Runs a three-page intro slider and then hands over to sign-in. Swipes, through onPageSelected,
 * and the next button both route through setSlider, which keeps currentSliderPosition and
 * isLastSliderItem in step with the ViewPager. A tap on next while the last page shows clears the
 * first-time flag, opens SignInActivity and closes this screen.
 */
package quabelia.city.passenger.acts.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import quabelia.city.passenger.adapters.IntroSliderAdapter;
import quabelia.city.passenger.models.IntroSlider;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity {

    private static final String TAG = IntroActivity.class.getSimpleName();

    private Context context = this;
    private ViewPager viewPager;
    private int currentSliderPosition = 0;
    private int totalSliders = 0;
    /**
     * True only while the page at totalSliders - 1 is current; the next button reads it to choose
     * between advancing and leaving.
     */
    private boolean isLastSliderItem = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quabelia.city.passenger.utils.System.hideStatusBar(context);
        setContentView(R.layout.activity_intro);

        init();
        prepareSlider();
    }

    private void init() {
        viewPager = findViewById(R.id.viewPager);
        ImageView btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            if (isLastSliderItem) {
                // The flag is cleared only from the last page; leaving with back keeps it set.
                new Prefs(context).setFirstTimeInstall(false);
                startActivity(new Intent(context, SignInActivity.class));
                Transitions.finishActivity(context);
            } else {
                setSlider(currentSliderPosition + 1);
            }
        });
    }

    private void prepareSlider() {
        ArrayList<IntroSlider> sliders = new ArrayList<>();
        // The loop runs for i = 1, 2 and 3 and each case adds one slide, so the list holds three
        // pages in that order.
        for (int i = 1; i < 4; i++) {
            switch (i) {
                case 1:
                    sliders.add(new IntroSlider(R.drawable.img_intro_one, "Buy online from Neighbourhood Store"));
                    break;
                case 2:
                    sliders.add(new IntroSlider(R.drawable.img_intro_two, "Shop & Earn Rewards"));
                    break;
                case 3:
                    sliders.add(new IntroSlider(R.drawable.img_intro_three, "Faster Delivery & Store Pick Up"));
                    break;
            }
        }
        IntroSliderAdapter introSliderAdapter = new IntroSliderAdapter(context, sliders);
        viewPager.setAdapter(introSliderAdapter);
        // Example: three slides give totalSliders = 3, so the last page is index 2.
        totalSliders = sliders.size();
        Log.d(TAG, "prepareSlider: totalSliders = " + totalSliders);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSlider(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setSlider(int position) {
        currentSliderPosition = position;
        Log.d(TAG, "setSlider: currentSliderPosition = " + currentSliderPosition);
        // setCurrentItem fires onPageSelected, which calls back here with the same position;
        // ViewPager reports no change for the page already current, so the nested call stops
        // there.
        viewPager.setCurrentItem(currentSliderPosition);
        // Example: with totalSliders = 3, position 2 sets the flag and positions 0 and 1 clear it,
        // so swiping back from the last page undoes it.
        isLastSliderItem = (currentSliderPosition == totalSliders - 1);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
