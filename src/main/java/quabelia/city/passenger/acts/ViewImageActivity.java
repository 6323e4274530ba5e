/*
 * Displays the image whose address arrives in the "url" extra, loaded with Picasso into a
 * full-screen view under an untitled toolbar that has only an up arrow.
 */
package quabelia.city.passenger.acts;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.utils.Transitions;

import com.squareup.picasso.Picasso;
import com.sydanex.user.R;

/**
 * Shows one image full screen; its address comes under the extra "url".
 */
public class ViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // An empty title keeps the app name out of the toolbar, so only the up arrow shows.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageViewer = findViewById(R.id.imageViewer);
        String url = getIntent().getStringExtra("url");
        // With a missing or empty url nothing is loaded and the view stays blank.
        if (url != null && !url.isEmpty()) {
            // The placeholder colour shows while loading, and img_broken replaces it if the
            // download or decode fails.
            Picasso.with(this).load(url).placeholder(R.color.colorImgPlaceholder).error(R.drawable.img_broken).into(imageViewer);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(this);
    }
}
