/*
 * Fills each comment row from a Comment and wires its buttons back to the CommentsActivity that
 * owns the list. Rows are recycled, so every call sets all texts, visibilities, the indent and the
 * listeners again. Replies hide their reply and show-replies buttons. The like button flips the
 * comment locally before LikeTask sends it, and the info button opens either the owner's menu or
 * the plain one. Which comment shows its replies is fixed when the adapter is built.
 */
package it.soldenex.appsgratis.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.CommentsActivity;
import it.soldenex.appsgratis.Model.Comment;
import it.soldenex.appsgratis.R;
import it.soldenex.appsgratis.Task.LikeTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.CircleTransform;

import java.util.ArrayList;

/**
 * Rows of the comment screen: author, picture, date, text and likes, with buttons to reply, to
 * open or close the replies, to like and to open the comment's menu. The like answer is handled
 * as in the chat box: success "0" leads to the login.
 */
public class CommentsAdapter extends ChatBoxAdapter {

    /**
     * Kept besides the context given to the superclass so the row buttons can call the screen's
     * reply, replies and menu methods.
     */
    private CommentsActivity parentActivity;
    /**
     * Position of the comment whose replies are shown, -1 when none is.
     */
    private int answerOpenedCommentPos;
    /**
     * Null when no one is logged in. It decides whether a like shows before the server answers,
     * and it is sent with every like.
     */
    private String token;

    /**
     * answerOpenedCommentPos is only read after this, so the show-replies labels change only when
     * a new adapter is built.
     */
    public CommentsAdapter(Context context, ArrayList<Comment> commentsArrayList, CommentsActivity parentActivity, int answerOpenedCommentPos, String token) {
        super(context, commentsArrayList, parentActivity);
        this.parentActivity = parentActivity;
        this.answerOpenedCommentPos = answerOpenedCommentPos;
        this.token = token;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when the list has no recycled row. A reused row still carries the padding,
        // visibility and listeners of its last comment, which the steps below overwrite.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.comments_adapter, parent, false);
        }

        final Comment commentItem = getItem(position);

        ((TextView) convertView.findViewById(R.id.userTxt)).setText(commentItem.getUser());
        ((TextView) convertView.findViewById(R.id.dateTxt)).setText(commentItem.getDate());
        ((TextView) convertView.findViewById(R.id.commentTxt)).setText(commentItem.getText());
        ((TextView) convertView.findViewById(R.id.likeCountTxt)).setText(commentItem.getLikeNumber());
        Picasso.with(getContext()).load(commentItem.getImage()).transform(new CircleTransform()).into((ImageView) convertView.findViewById(R.id.userIv));

        // Replies are indented and can't be replied to in turn.
        boolean isAnswer = !commentItem.getIsRisposta().equalsIgnoreCase("0");
        // Padding is set in both branches because rows are recycled, so a row last used for a
        // reply does not keep its 64-pixel indent for a top-level comment.
        convertView.setPadding(isAnswer ? 64 : 0, 0, 0, 0);

        Button answerBtn = convertView.findViewById(R.id.answerBtn);
        // Any getIsRisposta value other than "0" (case ignored) counts as a reply. It must not be
        // null, or equalsIgnoreCase throws.
        answerBtn.setVisibility(isAnswer ? View.GONE : View.VISIBLE);
        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.setupAnswerToComment(position);
            }
        });

        Button showAnswersBtn = convertView.findViewById(R.id.showAnswersBtn);
        showAnswersBtn.setVisibility(isAnswer ? View.GONE : View.VISIBLE);
        // With answerOpenedCommentPos 2, row 2 reads "Nascondi risposte", while row 0 with a count
        // of 5 reads "Risposte (5)". With -1 every top-level row shows its count.
        showAnswersBtn.setText(position == answerOpenedCommentPos ? "Nascondi risposte" : "Risposte (" + commentItem.getCountRisp() + ")");
        showAnswersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.showAnswerForComment(position);
            }
        });

        convertView.findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" (case ignored) opens the owner's menu. Every other value opens the
                // plain one.
                if (commentItem.getIsOwner().equalsIgnoreCase("1")) {
                    parentActivity.setupOwnerInfoView(position);
                } else {
                    parentActivity.setupInfoView(position);
                }
            }
        });

        Button likeBtn = convertView.findViewById(R.id.likeBtn);
        // The selected state follows getLikeStatus each time the row is drawn, so the local flip
        // below shows once the list redraws.
        likeBtn.setSelected(commentItem.getLikeStatus().equalsIgnoreCase("1"));
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like shows at once for a logged-in user. Without a token the server refuses
                // it, and the answer leads to the login.
                if (token != null) {
                    // Liked "1" with count "4" becomes "0" and "3". Not liked with "4" becomes "1"
                    // and "5". getLikeNumber must hold a decimal integer, or parseInt throws
                    // before anything changes.
                    boolean liked = commentItem.getLikeStatus().equalsIgnoreCase("1");
                    int count = Integer.parseInt(commentItem.getLikeNumber());
                    commentItem.setLikeStatus(liked ? "0" : "1");
                    commentItem.setLikeNumber(String.valueOf(liked ? count - 1 : count + 1));
                    notifyDataSetChanged();
                }
                // The request is sent even with a null token so that its answer can lead to the
                // login. getApplicationContext must be the App instance.
                String url = ((App) getContext().getApplicationContext()).url + "/insert/like";
                new LikeTask(CommentsAdapter.this, parentActivity, commentItem.getId(), token, url).execute();
            }
        });

        return convertView;
    }
}
