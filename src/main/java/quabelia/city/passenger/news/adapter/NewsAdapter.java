/*
 * Feeds a ViewPager2 with news and advertisement pages built from a list of NewsDetail items.
 * onBindViewHolder hands each item to ImageViewHolder.bind, which chooses the news or
 * advertisement body, fills text, counts and pictures, and picks video or image playback from the
 * media URL's MIME type. Taps go to the OnNewsItemClickListener set through
 * setOnNewsClickListener, to browser or share intents, or to dialogs built in the holder. Binding
 * the second-to-last item posts a runnable on the pager that appends the list to itself, so paging
 * can go on. The report dialog posts the chosen reason with the bound news id through the app's
 * Volley queue.
 */
package quabelia.city.passenger.news.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.fragments.PollFragment;
import quabelia.city.passenger.news.helper.ApiUtils;
import quabelia.city.passenger.news.listener.OnNewsItemClickListener;
import quabelia.city.passenger.news.model.CommonResponse;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ImageViewHolder> {
    /**
     * Held by reference, not copied, so the clear in refreshData and the append in the runnable
     * change the caller's list object as well.
     */
    private List<NewsDetail> newsDetailList;
    /**
     * Null until setOnNewsClickListener is called. Every listener-based tap goes through
     * requireNonNull, so a tap before then throws NullPointerException with the given message.
     */
    private OnNewsItemClickListener mListener;
    /**
     * Used only to post the list-growing runnable. Posting defers the change to a later turn of
     * the main looper, outside the bind that is in progress.
     */
    private ViewPager2 viewPager2;

    public NewsAdapter(List<NewsDetail> newsDetailList, ViewPager2 viewPager2) {
        this.newsDetailList = newsDetailList;
        this.viewPager2 = viewPager2;
    }

    /**
     * Replaces the backing list and redraws everything.
     */
    public void refreshData(List<NewsDetail> newsLists) {
        // The old list is emptied only when a different list object comes in. Passing the same
        // list skips the clear, which would otherwise wipe the very data being set.
        if (this.newsDetailList != newsLists)
            this.newsDetailList.clear();
        this.newsDetailList = newsLists;
        notifyDataSetChanged();
    }

    public void setOnNewsClickListener(OnNewsItemClickListener listener) {
        this.mListener = listener;
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_news, parent, false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(newsDetailList.get(position));
        // Fires on the second-to-last position. With 10 items, binding position 8 posts the
        // runnable. With 2 items it fires at position 0. A single-item list never reaches position
        // -1, so it never grows.
        if (position == newsDetailList.size() - 2)
            viewPager2.post(runnable);//adding data
    }

    @Override
    public int getItemCount() {
        return newsDetailList.size();
    }

    /**
     * Notifies, then appends every current entry again, so 10 items become 20 and positions 10–19
     * repeat 0–9. The next trigger is then position 18. The notify only requests a new layout, and
     * that layout reads the size after the append has finished.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            newsDetailList.addAll(newsDetailList);
        }
    };


    /**
     * One holder type serves both "news" and "advertisement" items. Each bind shows the body of
     * its own type, since a recycled holder keeps the visibility of its last bind.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Overwritten on each news bind. getParams in submitReport reads news_id when Volley sends
         * the request, so it carries the id of the item bound to this holder at that moment.
         */
        String type, reporter_id, news_id;
        EditText commentWrite;
        VideoView videoView, advtVideo;
        ImageView imageView, advtImage, reporterType, reporterImage, likeBtn, saveBtn, dislikeBtn, unsaveBtn;

        Button reportSubmit;
        LinearLayout pause, progress, body, comment, share, report, news_advertisement, newsBody, advtBody,viewMore;
        RelativeLayout videoContainer;
        TextView textHeader, reporterName, imageDescription, advtHeading, advt_url, isFollowed, haveFollowed, likeCount, commentCount, shareCount, viewCount, location, date;
        RadioGroup radioGroup;
        RadioButton radioButton;
        RecyclerView recyclerView;
        ImageView news_advertisement_image;
        /**
         * Taken from the item view. The report dialog and showNewsDialog cast it to
         * FragmentActivity, so the list has to live inside one or the cast throws
         * ClassCastException.
         */
        Context context;


        /**
         * Looks up each child view once per holder. reportSubmit and radioGroup are not found
         * here; bind assigns them from the report layout.
         */
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoViewer);
            imageView = itemView.findViewById(R.id.imageViewer);
            textHeader = itemView.findViewById(R.id.imageHeader);
            reporterName = itemView.findViewById(R.id.reporterName);
            reporterType = itemView.findViewById(R.id.reporterType);
            reporterImage = itemView.findViewById(R.id.reporterImage);
            likeCount = itemView.findViewById(R.id.likeCount);
            commentCount = itemView.findViewById(R.id.commentCount);
            shareCount = itemView.findViewById(R.id.shareCount);
            isFollowed = itemView.findViewById(R.id.isFollowed);
            haveFollowed = itemView.findViewById(R.id.haveFollowed);
            likeBtn = itemView.findViewById(R.id.likeBtn);
            dislikeBtn = itemView.findViewById(R.id.dislikeBtn);
            saveBtn = itemView.findViewById(R.id.saveBtn);
            unsaveBtn = itemView.findViewById(R.id.unsaveBtn);
            comment = itemView.findViewById(R.id.comment);
            report = itemView.findViewById(R.id.report);
            share = itemView.findViewById(R.id.share);
            context = itemView.getContext();
            pause = itemView.findViewById(R.id.pause);
            progress = itemView.findViewById(R.id.progress);
            body = itemView.findViewById(R.id.body);
            videoContainer = itemView.findViewById(R.id.videoContainer);
            viewCount = itemView.findViewById(R.id.viewCount);
            location = itemView.findViewById(R.id.newsAddress);
            date = itemView.findViewById(R.id.newsDate);
            news_advertisement = itemView.findViewById(R.id.news_advertisement);
            news_advertisement_image = itemView.findViewById(R.id.news_advertisement_image);

            newsBody = itemView.findViewById(R.id.newsBody);
            advtBody = itemView.findViewById(R.id.advtBody);
            advtHeading = itemView.findViewById(R.id.advtHeading);
            advt_url = itemView.findViewById(R.id.advt_url);
            advtImage = itemView.findViewById(R.id.advtImage);
            advtVideo = itemView.findViewById(R.id.advtVideo);
            imageDescription=itemView.findViewById(R.id.imageDescription);
            viewMore=itemView.findViewById(R.id.viewMore);


        }


        /**
         * A null news type throws at the first equals. A type that is neither "news" nor
         * "advertisement" matches no branch, so the holder keeps whatever the previous bind left
         * on screen.
         */
        public void bind(NewsDetail newsDetail) {

                if (newsDetail.getNewsType().equals("news")) {
                    newsBody.setVisibility(View.VISIBLE);
                    advtBody.setVisibility(View.GONE);

                    // Every news bind stores the current user id.
                    SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("POLL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ID", Storage.userId(context));
                    editor.apply();
                    // In the news layout, the header carries imageDescription and the text below
                    // carries imageDetails. Tapping the header, the text or the view-more link
                    // opens the same details dialog.
                    textHeader.setText(newsDetail.imageDescription);
                    reporterName.setText(newsDetail.reporterName);
                    imageDescription.setText(newsDetail.imageDetails);
                    textHeader.setOnClickListener(v -> {
                        showNewsDialog(newsDetail);
                    });
                    imageDescription.setOnClickListener(v -> {
                        showNewsDialog(newsDetail);
                    });

                    viewMore.setOnClickListener(v -> {
                        showNewsDialog(newsDetail);
                    });

                    news_advertisement.setOnClickListener(v -> {
                        //To open a link in browser when you click one poster
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsDetail.getAdvtUrl()));
                        itemView.getContext().startActivity(browserIntent);
                    });

                    // Follow, like and save each come as a pair of views that send "1" or "0" for
                    // the same item. Which view of each pair is visible is set further down from
                    // isFollowed, isLiked and isSaved.
                    isFollowed.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onFollowClick(newsDetail, "1");
                    });
                    haveFollowed.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onFollowClick(newsDetail, "0");
                    });
                    likeBtn.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onLikeClick(newsDetail, "1");
                    });
                    dislikeBtn.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onLikeClick(newsDetail, "0");
                    });
                    saveBtn.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onSaveClick(newsDetail, "1");
                    });
                    unsaveBtn.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onSaveClick(newsDetail, "0");
                    });


                    // An empty reporterImage gets the default icon. cancelRequest first stops any
                    // load still pending from this holder's previous bind, which could otherwise
                    // replace the default when it completed. The non-empty path prefixes the
                    // image-store base URL.
                    if (!newsDetail.reporterImage.equals("")) {
                        Picasso.with(context).load((BaseURL.IMG_STORE_URL + newsDetail.reporterImage)).into(reporterImage);
                    } else {
                        Picasso.with(context).cancelRequest(reporterImage);
                        reporterImage.setImageResource(R.drawable.ico_default_user);
                    }

                    // The banner shows only for an item with an advertisement image, loaded as a
                    // full URL, with no base prefix.
                    if (newsDetail.getAdvtImage()!= null && !(newsDetail.getAdvtImage().equals(""))) {
                        news_advertisement.setVisibility(View.VISIBLE);
                        Picasso.with(context).load((newsDetail.getAdvtImage())).into(news_advertisement_image);
                    } else {
                        news_advertisement.setVisibility(View.GONE);
                    }

                    this.news_id = newsDetail.id;
                    this.reporter_id = newsDetail.reporterId;


                    // A poll item navigates to PollFragment as soon as it is bound, not on a tap,
                    // until the user has answered the poll.
                    if (newsDetail.isPoll == 1) {

                        // An absent APPLIED key reads as "no". Any other stored value stops the
                        // navigation, while "no" makes every rebind of a poll item navigate again.
                        SharedPreferences preferences = itemView.getContext().getSharedPreferences("POLL", Context.MODE_PRIVATE);
                        String applied = preferences.getString("APPLIED", "no");

                        if (applied.equals("no")) {
                            NavigationHelper.changeFragment(context, new PollFragment(), false);
                        }
                    }

                    // The COMMENT file keeps a single ID. It therefore holds the news id of
                    // whichever item was bound most recently, which may be a neighbouring page
                    // bound ahead of display.
                    SharedPreferences sp = itemView.getContext().getSharedPreferences("COMMENT", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("ID", news_id);
                    edit.apply();

                    // Counts are shown as plain integers with suffixes. For example, likeCount 12
                    // shows "12 Likes" and viewCount 340 shows "340 Views |".
                    String comment_c = String.valueOf(newsDetail.commentCount);
                    String share_c = String.valueOf(newsDetail.sharedCount);
                    String view_c = String.valueOf(newsDetail.viewCount);
                    String like_c = String.valueOf(newsDetail.likeCount);
                    commentCount.setText(comment_c);
                    shareCount.setText(share_c);
                    viewCount.setText(view_c + " Views |");
                    likeCount.setText(like_c + " Likes");
                    location.setText(newsDetail.location + " |");

                    String date_f = newsDetail.date;
                    // Parse and format share one pattern, so only the leading year-month-day
                    // survives. Any trailing time text is ignored by parse. Parsing is lenient by
                    // default, so an out-of-range month or day rolls over instead of failing. On a
                    // ParseException the date view keeps the previous bind's text.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = df.parse(date_f);
                        String final_d = df.format(d);
                        this.date.setText(final_d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Only reporterType 1 gets the first badge; every other value gets the second.
                    if (newsDetail.reporterType == 1) {
                        reporterType.setImageResource(R.drawable.ic_check1_24);
                    } else {
                        reporterType.setImageResource(R.drawable.ic_check2_24);
                    }


                    // Only an exact 1 counts as liked, and the same rule holds for isSaved.
                    if (newsDetail.isLiked == 1) {
                        likeBtn.setVisibility(View.GONE);
                        dislikeBtn.setVisibility(View.VISIBLE);
                    } else {
                        likeBtn.setVisibility(View.VISIBLE);
                        dislikeBtn.setVisibility(View.GONE);
                    }


                    if (newsDetail.isSaved == 1) {
                        unsaveBtn.setVisibility(View.VISIBLE);
                        saveBtn.setVisibility(View.GONE);
                    } else {
                        saveBtn.setVisibility(View.VISIBLE);
                        unsaveBtn.setVisibility(View.GONE);
                    }


                    // This flag is tested against 0 instead, so any nonzero isFollowed counts as
                    // followed.
                    if (newsDetail.isFollowed == 0) {
                        isFollowed.setVisibility(View.VISIBLE);
                        haveFollowed.setVisibility(View.GONE);
                    } else {
                        haveFollowed.setVisibility(View.VISIBLE);
                        isFollowed.setVisibility(View.GONE);
                    }

                    // The media kind comes from the URL's file extension. An ".mp4" URL maps to
                    // video/mp4 and plays in the VideoView. An unknown or missing extension gives
                    // a null type, and that URL is loaded as an image.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(newsDetail.imageURL);
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (type != null && type.equals("video/mp4")) {//show video ,hide image
                        videoView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        videoView.setVideoPath(newsDetail.imageURL);

                        // Once preparation finishes, this hides the loading indicator and the
                        // pause overlay, reveals the body and starts playback. Until then,
                        // progress keeps whatever visibility the layout or the last bind gave it.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                progress.setVisibility(View.GONE);
                                body.setVisibility(View.VISIBLE);
                                pause.setVisibility(View.GONE);
                                mp.start();
                            }
                        });
                        // Each tap on the container toggles playback. The pause overlay is shown
                        // only while the video is paused.
                        videoContainer.setOnClickListener(v -> {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                pause.setVisibility(View.VISIBLE);
                            } else {
                                pause.setVisibility(View.GONE);
                                videoView.start();
                            }
                        });
                    } else {    //hide video ,show image
                        videoView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // No Picasso callback is used here, so the loading indicator is hidden at
                        // once instead of after the image arrives.
                        progress.setVisibility(View.GONE);
                        Picasso.with(context).load(newsDetail.imageURL).into(imageView);
                    }


                    // Inflating the report_layout.xml file

                    View view = ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.report_layout, null);
                    // A new report dialog, with its own radio group and submit handler tied to
                    // this item, is built on every news bind. The report tap only shows it.
                    Dialog reportDialog = new Dialog(itemView.getContext());

                    reportDialog.setContentView(view);

                    // Full width is prepared here from the dialog's own attributes but applied
                    // only after each show() in the report click handler.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(reportDialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

                    reportSubmit = view.findViewById(R.id.reportsubmit);
                    radioGroup = view.findViewById(R.id.reportGroup);


                    reportSubmit.setOnClickListener(v -> {

                        // This returns -1 when nothing is checked, and findViewById(-1) returns
                        // null. The check below catches that and leaves the dialog open.
                        int selectedID = radioGroup.getCheckedRadioButtonId();
                        radioButton = view.findViewById(selectedID);
                        // nothing selected yet
                        if (radioButton == null) {
                            return;
                        }
                        // The checked button's visible label is what is sent as the report
                        // details.
                        String report = radioButton.getText().toString();

                        submitReport(report);

                        reportDialog.dismiss();
                    });

                    comment.setOnClickListener(v -> {
                        Objects.requireNonNull(mListener, "null instance of OnNewsItemClickListener in NewsAdapter").onViewCommentClick(newsDetail);
                    });

                    report.setOnClickListener(v -> {

                        reportDialog.show();
                        reportDialog.getWindow().setAttributes(layoutParams);

                    });

                    // The headline text goes out as both subject and body through the system share
                    // chooser.
                    share.setOnClickListener(v -> {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = newsDetail.imageDescription;
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, newsDetail.imageDescription);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        itemView.getContext().startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    });
                } else if (newsDetail.newsType.equals("advertisement")) {
                    // Hides the news body and the inline banner. Here the heading takes
                    // imageDetails and the link text takes imageDescription, the reverse of the
                    // news layout's roles.
                    newsBody.setVisibility(View.GONE);
                    news_advertisement.setVisibility(View.GONE);
                    advtBody.setVisibility(View.VISIBLE);
                    advtHeading.setText(newsDetail.imageDetails);
                    advt_url.setText(newsDetail.imageDescription);

                    // The tap opens advtUrl in a browser, not the text shown in the link view.
                    advt_url.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsDetail.getAdvtUrl()));
                            itemView.getContext().startActivity(browserIntent);
                        }
                    });

                    String extension = MimeTypeMap.getFileExtensionFromUrl(newsDetail.imageURL);
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // Uses the same extension test as the news branch, but with no progress or
                    // pause handling: the video simply starts when prepared.
                    if (type != null && type.equals("video/mp4")) {
                        advtVideo.setVisibility(View.VISIBLE);
                        advtImage.setVisibility(View.GONE);
                        advtVideo.setVideoPath(newsDetail.imageURL);
                        advtVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                    } else {
                        advtVideo.setVisibility(View.GONE);
                        advtImage.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(newsDetail.imageURL).into(advtImage);
                    }
                }


        }

        /**
         * Posts the user id, the news id and the chosen label as form fields. A response that
         * fails ApiUtils.isValidResponse shows a generic error. Any exception thrown while parsing
         * or toasting is shown as a toast with its message. Network errors go to
         * Alerts.handleVolleyError.
         */
        private void submitReport(String report) {
            StringRequest request = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SAVE_NEWS_COMPLIENT, response -> {
                try {
                    if (ApiUtils.isValidResponse(response)) {
                        CommonResponse objResponse = new Gson().fromJson(response, CommonResponse.class);
                        if (objResponse != null && objResponse.getResponse()) {
                            Alerts.toast(context, "Thank  you. Your report has been submitted and now will be reviewed by our team.");
                        } else {
                            Alerts.toast(context, objResponse.getMsg());
                        }
                    } else {
                        Alerts.toast(context, context.getString(R.string.text_something_went_wrong));
                    }
                } catch (Exception e) {
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                Alerts.handleVolleyError(error, "submitReport", context, true);
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> data = new HashMap<>();
                    data.put("user_id", Storage.userId(context));
                    data.put("news_id", news_id);
                    data.put("details", report);
                    return data;
                }
            };

            // The app's Volley request queue is shared by all reports.
            AppController.getInstance().addToRequestQueue(request);
        }

        /**
         * Builds a new dialog on each tap. setLayout comes after setContentView so the window
         * fills the screen.
         */
        private void showNewsDialog(NewsDetail detail) {

            View view = ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.news_details_fragment, null);
            Dialog detailsDialog = new Dialog(itemView.getContext());

            detailsDialog.setContentView(view);
            detailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView navbar_name = detailsDialog.findViewById(R.id.navbar_name);
            TextView detailsdescription = detailsDialog.findViewById(R.id.detailsdescription);
            ImageView detailsImage = detailsDialog.findViewById(R.id.detailsImage);
            ImageButton close = detailsDialog.findViewById(R.id.close);

            navbar_name.setText(detail.imageDescription);
            detailsdescription.setText(detail.imageDetails);

            // Unlike the feed's imageURL, which is loaded as given, the picture here is the
            // thumbnail base URL plus detail.thumbnail.
            Picasso.with(context).load(BaseURL.IMG_NEWS_THUMBNAIL + detail.thumbnail).into(detailsImage);

            close.setOnClickListener(v -> {
                detailsDialog.dismiss();
            });

            detailsDialog.show();
        }

    }
}
