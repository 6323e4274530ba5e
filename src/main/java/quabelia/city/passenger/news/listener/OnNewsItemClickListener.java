/*
 * Callbacks for follow, like, save and comment actions on a news item; the three toggles also pass
 * a status.
 */
package quabelia.city.passenger.news.listener;

import quabelia.city.passenger.news.model.news.NewsDetail;

public interface OnNewsItemClickListener {
    void onFollowClick(NewsDetail newsDetail, String status);
    void onLikeClick(NewsDetail newsDetail, String status);
    void onSaveClick(NewsDetail newsDetail, String status);
    void onViewCommentClick(NewsDetail newsDetail);
    void onSubmitCommentClick(NewsDetail newsDetail);
}
