/*
 * Shows the comment thread of one news item, whose id arrives as the "news_id" intent extra, and
 * lets a logged-in user post, reply to, edit and delete comments, report comments or users, and
 * mute users. Each server call goes through a task that is given this activity as its listener.
 * The list task answers through the ArrayList OnCompleted, which rebuilds commentsArrayList and a
 * fresh CommentsAdapter. The send, edit, delete, report and mute tasks answer through the HashMap
 * OnCompleted, where the "from" tag picks the branch. The public setup and show methods store list
 * positions in infoPos, answerOpenedCommentPos and positionFocus, and the action buttons read them
 * later, so those positions must index the list currently loaded. Comment text travels
 * Base64-encoded in both directions.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import it.soldenex.appsgratis.Adapter.CommentsAdapter;
import it.soldenex.appsgratis.Model.Comment;
import it.soldenex.appsgratis.Task.DeleteUpdateCommentTask;
import it.soldenex.appsgratis.Task.GetCommentsListTask;
import it.soldenex.appsgratis.Task.SegnalaTask;
import it.soldenex.appsgratis.Task.SendCommentTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentsActivity extends AppCompatActivity implements HashMapTagListener, FeedReaderListenerArrayList {

    /**
     * Id of the comment being replied to, or "0" for a top-level comment; it is sent both with new
     * comments and with every list request, so it also shapes what the list shows.
     */
    private String answerToComment = "0";
    private EditText commentEditText;
    private SharedPreferences preferences;
    private String token;
    private String text;
    private String news_id;
    private RelativeLayout relativeAnswerToComment;
    private RelativeLayout relativeInfoComment;
    private RelativeLayout relativeInfoOwnerComment;
    private View trasparentInfoView;
    private View trasparentOwnerViewInfo;
    /**
     * Toggle state used only by showAnswerForComment; it flips on each call regardless of which
     * position is passed.
     */
    private boolean isAnswerOpened = false;
    /**
     * Position of the comment whose replies are open, or -1 when none; it is handed to each new
     * CommentsAdapter, so a change only shows after the next list refresh.
     */
    private int answerOpenedCommentPos = -1;
    private String sendCommentUrl;
    private ArrayList<Comment> commentsArrayList;
    private ListView commentsListView;
    private CommentsAdapter lvAdapter;
    /**
     * Position in commentsArrayList of the comment whose action panel was opened last; report,
     * mute, edit and delete all read it when their button or dialog is pressed, not when the panel
     * opened.
     */
    private int infoPos = -1;
    private Boolean isCreated = false;
    private InterstitialAd interstitialAd;
    /**
     * Row to scroll to after the next list load; -1 means scroll to the last row, and any other
     * value is used once and then reset to -1.
     */
    private int positionFocus = -1;

    /**
     * Tag used by the interstitial ad callbacks when logging.
     */
    private final String TAG = NewsDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // Every list, send and delete request is keyed by this id, so a missing extra reaches the
        // tasks as null.
        news_id = getIntent().getStringExtra("news_id");

        System.out.println("NEWS ID "+news_id);

        //init shared pref object
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //token
        token = preferences.getString("token", null);

        // Each endpoint is the App base url plus a path, such as "/comments", "/insert/comment" or
        // "/update/comment".
        sendCommentUrl =  ((App)getApplicationContext()).url+"/insert/comment";

        ((App)getApplicationContext()).comments_opened++;

        // The counter in App outlives this activity and counts every opening of a comment screen;
        // with a threshold of 3, opens one and two only increment it, and the third resets it to 0
        // and loads an ad.
        if(((App)getApplicationContext()).comments_opened == ((App)getApplicationContext()).facebook_intersitial_comments) {

            ((App)getApplicationContext()).comments_opened = 0;

            // The ad shows itself from its own load callback, so nothing else here has to wait for
            // it.
            loadFacebookInterstitial();

        }

        //init interface ui widgets
        commentEditText = findViewById(R.id.commentEditText);
        // A tap asks the input method manager for the keyboard explicitly instead of relying on
        // focus alone.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEditText, 0);
            }
        });
        Button sendCommentButton = findViewById(R.id.sendCommentBtn);

        //colori status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        // Posting is gated on the stored "isUserLogged" string equalling "true" in any case; any
        // other value, including a missing key, opens the login prompt instead.
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String isUserLogged = preferences.getString("isUserLogged", null);
                if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

                    // The text is sent as it is: an empty field still produces a request.
                    text = commentEditText.getText().toString();

                    byte[] data = null;
                    try {
                        // UTF-8 bytes are encoded to Base64 with the DEFAULT flag, which wraps
                        // lines and ends with a newline, so "ok" goes out as "b2s=" plus a
                        // newline; decodeBase64 reverses this for incoming text.
                        data = text.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }

                    // Re-read so that a login completed after onCreate is used for this post.
                    token = preferences.getString("token", null);

                    final String base64 = Base64.encodeToString(data, Base64.DEFAULT);

                    // answerToComment goes along so that a reply attaches to the comment picked in
                    // setupAnswerToComment or showAnswerForComment, or "0" for a top-level post.
                    SendCommentTask sendCommentTask = new SendCommentTask(CommentsActivity.this, CommentsActivity.this, news_id, base64, answerToComment, token, sendCommentUrl);
                    // The reply bar is hidden as soon as the post is sent; the list refresh comes
                    // later through OnCompleted when the result is tagged "invio commento".
                    relativeAnswerToComment.setVisibility(View.GONE);
                    sendCommentTask.execute();

                    // The task already holds the encoded string, so clearing the field does not
                    // change what is sent.
                    commentEditText.setText("");

                    // The keyboard can only be hidden through the window token of the focused
                    // view, so nothing happens when no view has focus.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                } else {

                    // Labels are chosen only when "language_set" exists: "en" and "fr" get their
                    // own text and any other value gets Italian; with no "language_set" the title,
                    // message and cancel label stay empty and only the "Login" button is labelled.
                    String language_selected = "it";

                    String title = "";
                    String message = "";
                    String cancel_label = "";
                    String ok_login_label = "Login";

                    if(preferences.getString("language_set", null) != null) {

                        language_selected = preferences.getString("language_selected", null);

                        if(language_selected.equalsIgnoreCase("en")) {

                            title = "Attention";
                            message = "You must be logged in to add a like or a comment.";
                            cancel_label = "Cancel";

                        } else if(language_selected.equalsIgnoreCase("fr")) {

                            title = "Attention";
                            message = "Vous devez être connecté pour ajouter un commentaire ou une mention j'aime.";
                            cancel_label = "Annuler";

                        } else {

                            title = "Attenzione";
                            message = "Devi essere loggato per poter inviare un commento.";
                            cancel_label = "Annulla";

                        }

                    }

                    new AlertDialog.Builder(CommentsActivity.this)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(ok_login_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                    // The "fromComments" extra tells LoginActivity which screen
                                    // launched it; some other login prompts in this class leave it
                                    // out.
                                    loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                                }
                            })
                            .setNegativeButton(cancel_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //ignore;
                                }
                            })
                            .setIcon(R.drawable.logo_black)
                            .show();

                }

            }
        });

        //favorite hidden
        ImageView favoriteImage = findViewById(R.id.favoriteImage);
        // The favorite icon from the shared header layout has no use on this screen.
        favoriteImage.setVisibility(View.GONE);

        //back button
        ImageView backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //compilo la lista commenti
        getCommentsList();

        Button closeAnswerBtn = findViewById(R.id.closeAnswerBtn);
        closeAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the reply bar returns to top-level posting by resetting the parent id.
                relativeAnswerToComment.setVisibility(View.GONE);
                answerToComment = "0";

            }
        });

        // Both action panels and their overlays start hidden and are shown only by setupInfoView
        // or setupOwnerInfoView.
        relativeInfoComment = findViewById(R.id.relativeInfoComment);
        relativeInfoComment.setVisibility(View.GONE);

        relativeInfoOwnerComment = findViewById(R.id.relativeInfoOwnerComment);
        relativeInfoOwnerComment.setVisibility(View.GONE);

        trasparentInfoView = findViewById(R.id.trasparentViewInfo);
        trasparentInfoView.setVisibility(View.GONE);
        // A tap on the overlay outside a panel hides both panels and both overlays, whichever one
        // was open.
        trasparentInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                trasparentInfoView.setVisibility(View.GONE);
                relativeInfoComment.setVisibility(View.GONE);

                trasparentOwnerViewInfo.setVisibility(View.GONE);
                relativeInfoOwnerComment.setVisibility(View.GONE);

            }
        });

        trasparentOwnerViewInfo = findViewById(R.id.trasparentOwnerViewInfo);
        trasparentOwnerViewInfo.setVisibility(View.GONE);
        // Same dismissal as the other overlay, so either can close whichever panel is showing.
        trasparentOwnerViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                trasparentInfoView.setVisibility(View.GONE);
                relativeInfoComment.setVisibility(View.GONE);

                trasparentOwnerViewInfo.setVisibility(View.GONE);
                relativeInfoOwnerComment.setVisibility(View.GONE);

            }
        });

        // Looked up after the send and close listeners are set; they only read it when clicked,
        // which happens after onCreate ends.
        relativeAnswerToComment = findViewById(R.id.relativeAnswerToComment);
        relativeAnswerToComment.setVisibility(View.GONE);

        Button segnalaUtenteBtn = findViewById(R.id.segnalaUtenteBtn);
        segnalaUtenteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                segnalaUtentePressed();

            }
        });

        Button segnalaCommentoBtn = findViewById(R.id.segnalaCommentoBtn);
        segnalaCommentoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                segnalaCommentoPressed();

            }
        });

        Button silenziaUtenteBtn = findViewById(R.id.silenziaUtenteBtn);
        silenziaUtenteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                silenziaUtentePressed();

            }
        });

        // Cancel on the non-owner panel hides everything, as the overlay taps do.
        Button annullaBtn = findViewById(R.id.annullaBtn);
        annullaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                trasparentInfoView.setVisibility(View.GONE);
                relativeInfoComment.setVisibility(View.GONE);

                trasparentOwnerViewInfo.setVisibility(View.GONE);
                relativeInfoOwnerComment.setVisibility(View.GONE);

            }
        });

        Button modificaCommentoBtn = findViewById(R.id.modificaCommentoBtn);
        modificaCommentoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                modificaCommentoPressed();

            }
        });

        Button eliminaCommentoBtn = findViewById(R.id.eliminaCommentoBtn);
        eliminaCommentoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                eliminaCommentoPressed();

            }
        });

        Button annullaOwnerBtn = findViewById(R.id.annullaOwnerBtn);
        annullaOwnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                trasparentOwnerViewInfo.setVisibility(View.GONE);
                relativeInfoOwnerComment.setVisibility(View.GONE);

                trasparentInfoView.setVisibility(View.GONE);
                relativeInfoComment.setVisibility(View.GONE);

            }
        });

        // Same language rule as the login prompt: labels are replaced only when "language_set"
        // exists, otherwise the layout's own text stays.
        if (preferences.getString("language_set", null) != null) {

            String language_selected = preferences.getString("language_selected", null);

            if (language_selected.equalsIgnoreCase("en")) {
                commentEditText.setHint("Insert your comment...");
                segnalaUtenteBtn.setText("Report user");
                eliminaCommentoBtn.setText("Delete comment");
                modificaCommentoBtn.setText("Edit comment");
                silenziaUtenteBtn.setText("Silence user");
                annullaBtn.setText("Cancel");
                annullaOwnerBtn.setText("Cancel");
            } else if (language_selected.equalsIgnoreCase("fr")) {
                commentEditText.setHint("Commenter...");
                segnalaUtenteBtn.setText("Signaler un utilisateur");
                eliminaCommentoBtn.setText("Supprimer le commentaire");
                modificaCommentoBtn.setText("Modifier le commentaire");
                silenziaUtenteBtn.setText("Masquer cet utilisateur");
                annullaBtn.setText("Annuller");
                annullaOwnerBtn.setText("Annuller");
            } else {
                commentEditText.setHint("Inserisci commento..");
                segnalaUtenteBtn.setText("Segnala utente");
                eliminaCommentoBtn.setText("Elimina commento");
                modificaCommentoBtn.setText("Modifica commento");
                silenziaUtenteBtn.setText("Silenzia utente");
                annullaBtn.setText("Annulla");
                annullaOwnerBtn.setText("Annulla");
            }

        }

    }

    /**
     * Facebook Interstitial banner for News Comments
     */
    private void loadFacebookInterstitial() {

        // The Audience Network SDK is initialised before the ad object is created; the ad is
        // loaded right after the listener is attached.
        AudienceNetworkAds.initialize(this);

        // The ad object is kept in a field so that onAdLoaded can call show on it.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");//define instance of Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // Showing the ad from the load callback displays it as soon as it arrives, whatever
            // the user is doing on the screen.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        // loadAd() call
        interstitialAd.loadAd();
    }

    /**
     * Prepares a reply to the comment at commentPosition: the keyboard and reply bar appear, the
     * comment's id becomes the parent for the next post, and the position is kept for the adapter
     * at the next refresh.
     */
    public void setupAnswerToComment(int commentPosition) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, 0);

        relativeAnswerToComment.setVisibility(View.VISIBLE);

        answerToComment = commentsArrayList.get(commentPosition).getId();

        answerOpenedCommentPos = commentPosition;

        String language_selected = "it";
        String answer_to_label = "";

        // With no "language_set" the label stays empty and the bar shows only the user name; with
        // "en" a user named Anna shows as "Replying to: Anna".
        if(preferences.getString("language_set", null) != null) {

            language_selected = preferences.getString("language_selected", null);

            if(language_selected.equalsIgnoreCase("en")) {
                answer_to_label = "Replying to: ";
            } else if(language_selected.equalsIgnoreCase("fr")) {
                answer_to_label = "Répondez à: ";
            } else {
                answer_to_label = "In risposta a: ";
            }

        }

        TextView answerToUserTxt = findViewById(R.id.answerToUserTxt);
        answerToUserTxt.setText(answer_to_label+commentsArrayList.get(commentPosition).getUser());

    }

    /**
     * Opens the action panel used for other users' comments and remembers which comment it is for
     * in infoPos.
     */
    public void setupInfoView(int infoPos) {

        relativeInfoComment.setVisibility(View.VISIBLE);
        trasparentInfoView.setVisibility(View.VISIBLE);
        this.infoPos = infoPos;

    }

    /**
     * Opens the owner's panel for edit and delete; it uses trasparentInfoView as its overlay, and
     * a tap on that overlay hides both panels.
     */
    public void setupOwnerInfoView(int infoPos) {

        relativeInfoOwnerComment.setVisibility(View.VISIBLE);
        trasparentInfoView.setVisibility(View.VISIBLE);
        this.infoPos = infoPos;

    }

    /**
     * Reporting a comment requires the stored login flag, then asks for confirmation before
     * sending.
     */
    public void segnalaCommentoPressed() {

        String isUserLogged = preferences.getString("isUserLogged", null);
        if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Sei sicuro di voler segnalare questo commento?")
                    .setPositiveButton("Si, segnala", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String url = ((App)getApplicationContext()).url+"/segnala/comment";

                            // Id and text are read at confirmation time from the row at infoPos,
                            // so a list rebuilt in between changes which row they come from.
                            String commentId = commentsArrayList.get(infoPos).getId();
                            String commentText = commentsArrayList.get(infoPos).getText();

                            // User id and extra fields are empty for a comment report; the
                            // "Segnala commento" tag routes the result to the report branch of the
                            // HashMap OnCompleted.
                            new SegnalaTask(CommentsActivity.this, CommentsActivity.this, commentId, commentText, "", "", url, token, "Segnala commento").execute();

                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        } else {

            // Without login the user is offered LoginActivity, started here without a "from"
            // extra.
            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter segnalare un utente.")
                    .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                            CommentsActivity.this.startActivity(loginIntent);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    /**
     * Reporting a user follows the same confirm-then-send flow, but sends the author's id and a
     * fixed report text instead of a comment.
     */
    public void segnalaUtentePressed() {

        String isUserLogged = preferences.getString("isUserLogged", null);
        if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Sei sicuro di voler segnalare questo utente?")
                    .setPositiveButton("Si, segnala", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String url = ((App)getApplicationContext()).url+"/segnala/user";

                            String userId = commentsArrayList.get(infoPos).getUserId();

                            // The "Segnala utente" tag shares the result branch with comment
                            // reports, so both show the same success and login dialogs.
                            new SegnalaTask(CommentsActivity.this, CommentsActivity.this, "", "testo segnalazione", userId, "", url, token, "Segnala utente").execute();

                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter segnalare un utente.")
                    .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                            CommentsActivity.this.startActivity(loginIntent);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    /**
     * The owner panel is hidden first, so it is gone even when the login check fails.
     */
    public void modificaCommentoPressed() {

        trasparentOwnerViewInfo.setVisibility(View.GONE);
        relativeInfoOwnerComment.setVisibility(View.GONE);

        String isUserLogged = preferences.getString("isUserLogged", null);
        if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            LayoutInflater inflater = this.getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.alert_update_comment, null);
            // The edit dialog can't be dismissed by tapping outside or pressing back; only its
            // save and cancel buttons close it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);

            final Button saveButton = dialogView.findViewById(R.id.saveBtn);
            final Button cancelButton = dialogView.findViewById(R.id.cancelBtn);
            TextView dialog_title = dialogView.findViewById(R.id.dialog_title);

            // Same language rule as elsewhere: without "language_set" the buttons and title keep
            // the layout's text.
            if(preferences.getString("language_set", null) != null) {

                String language_selected = preferences.getString("language_selected", null);

                if(language_selected.equalsIgnoreCase("en")) {

                    saveButton.setText("Save");
                    cancelButton.setText("Cancel");
                    dialog_title.setText("Edit comment");

                } else if(language_selected.equalsIgnoreCase("fr")) {

                    saveButton.setText("Sauver");
                    cancelButton.setText("Annuller");
                    dialog_title.setText("Modifier le commentaire");

                } else {

                    cancelButton.setText("Annulla");
                    saveButton.setText("Salva");
                    dialog_title.setText("Modifica commento");

                }

            }

            final EditText editText = dialogView.findViewById(R.id.comment_edit_text);

            // The editor starts with the comment's current decoded text.
            editText.setText(commentsArrayList.get(infoPos).getText());

            final AlertDialog dialog = dialogBuilder.create();

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog closes before the length check, so saving an empty text just
                    // closes it and sends nothing.
                    dialog.cancel();

                    if(editText.getText().toString().length() > 0) {

                        String editedText = editText.getText().toString();

                        byte[] data = null;
                        try {
                            // Encoded the same way as a new post: UTF-8 bytes, Base64 DEFAULT.
                            data = editedText.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }

                        final String base64 = Base64.encodeToString(data, Base64.DEFAULT);

                        String url = ((App)getApplicationContext()).url+"/update/comment";

                        String commentId = commentsArrayList.get(infoPos).getId();

                        // News id is empty for updates; the "Modifica" tag selects the branch that
                        // shows the server message and reloads the list.
                        new DeleteUpdateCommentTask(CommentsActivity.this, CommentsActivity.this, commentId, base64, "", url, token, "Modifica").execute();

                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter modificare un commento.")
                    .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                            CommentsActivity.this.startActivity(loginIntent);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    /**
     * Deleting sends at once, with no confirmation dialog, once the login flag is set.
     */
    public void eliminaCommentoPressed() {

        trasparentOwnerViewInfo.setVisibility(View.GONE);
        relativeInfoOwnerComment.setVisibility(View.GONE);

        String isUserLogged = preferences.getString("isUserLogged", null);
        if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

            String url = ((App)getApplicationContext()).url+"/delete/comment";

            String deleteCommentId = commentsArrayList.get(infoPos).getId();

            // Unlike an update, a delete sends news_id and no text; the "Elimina" tag routes the
            // result to the reload branch.
            new DeleteUpdateCommentTask(CommentsActivity.this, CommentsActivity.this, deleteCommentId, "", news_id, url, token, "Elimina").execute();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter eliminare un commento.")
                    .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                            CommentsActivity.this.startActivity(loginIntent);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    /**
     * Muting asks for confirmation and then posts the author's id to "/insert/ban" with the value
     * "1".
     */
    public void silenziaUtentePressed() {

        String isUserLogged = preferences.getString("isUserLogged", null);
        if (isUserLogged != null && isUserLogged.equalsIgnoreCase("true")) {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Sei sicuro di voler silenziare questo utente? Non vedrai più le sue interazioni all'interno dell'app. E' possibile rimuovere il ban dalle Impostazioni in Home dell'app, nella apposita sezione utenti bannati")
                    .setPositiveButton("Si, silenzia", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String url = ((App)getApplicationContext()).url+"/insert/ban";

                            String userId = commentsArrayList.get(infoPos).getUserId();

                            // The "Silenzia utente" tag picks the mute branch of the HashMap
                            // OnCompleted.
                            new SegnalaTask(CommentsActivity.this, CommentsActivity.this, "", "", userId, "1", url, token, "Silenzia utente").execute();

                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter silenziare un utente.")
                    .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                            CommentsActivity.this.startActivity(loginIntent);
                        }
                    })
                    .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //ignore;
                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    /**
     * Toggles the reply view for one comment and reloads the list; the list scrolls to pos after
     * the reload in both directions.
     */
    public void showAnswerForComment(int pos) {

        positionFocus = pos;

        // A second call closes the view whatever pos it gets: open at 4 then call with 7, and the
        // view closes, parent id returns to "0" and the scroll goes to 7.
        if (isAnswerOpened) {

            isAnswerOpened = false;
            answerOpenedCommentPos = -1;
            answerToComment = "0";

        }

        else {

            isAnswerOpened = true;
            answerOpenedCommentPos = pos;

            // The parent id is also the filter for the next list request, so the reload asks the
            // server for this comment's context.
            answerToComment = commentsArrayList.get(pos).getId();

        }

        getCommentsList();

    }

    /**
     * Every list load sends the current answerToComment and token; the reply arrives in the
     * ArrayList OnCompleted.
     */
    private void getCommentsList() {

        String url = ((App)getApplicationContext()).url+"/comments";

        new GetCommentsListTask(this, this, news_id, answerToComment, token, url).execute();

    }

    /**
     * Handles the single-map results of send, report, mute, edit and delete, told apart by the
     * "from" tag, compared without regard to case.
     */
    @Override
    public void OnCompleted(HashMap<String, String> result, String from) {

        System.out.println("RESULT SEND COMMENT " + result.toString());

        String success = result.get("success");
        String message= result.get("message");

        // Every result hides both action panels and overlays before branching, even when the tag
        // matches no branch.
        trasparentInfoView.setVisibility(View.GONE);
        relativeInfoComment.setVisibility(View.GONE);

        trasparentOwnerViewInfo.setVisibility(View.GONE);
        relativeInfoOwnerComment.setVisibility(View.GONE);

        if (from.equalsIgnoreCase("invio commento")) {

            // Only success "1" counts for a new comment; any other value, or a missing key, is
            // treated as a lost login.
            if (success != null && success.equalsIgnoreCase("1")) {

                getCommentsList();

            } else {

                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter effettuare questa operazione")
                        .setPositiveButton("Ok, vai al login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            }

        } else if (from.equalsIgnoreCase("Segnala utente") || from.equalsIgnoreCase("Segnala commento")) {

            // Report results: "0" means the login is no longer valid; any other value counts as
            // success and shows a thank-you dialog.
            if (success.equalsIgnoreCase("0")) {

                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter effettuare una segnalazione")
                        .setPositiveButton("Ok, Vai al Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            } else {

                new AlertDialog.Builder(this)
                        .setTitle("Perfetto")
                        .setMessage("Segnalazione effettuata con successo. Il nostro team prenderà in analisi la tua richiesta e la processerà quanto prima. Grazie.")
                        .setPositiveButton("Ok, torna indietro", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            }

        }  else if (from.equalsIgnoreCase("Silenzia utente")) {

            // Mute results use the same "0" rule as reports.
            if (success.equalsIgnoreCase("0")) {

                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter silenziare un utente.")
                        .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            } else {

                new AlertDialog.Builder(this)
                        .setTitle("Perfetto")
                        .setMessage("Utente silenziato con successo. Non vedrai più le sue interazioni; puoi rimuovere il ban dalle Impostazioni, nella sezione utenti bannati.")
                        .setPositiveButton("Ok, torna indietro", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            }

        } else if (from.equalsIgnoreCase("Modifica")) {

            // For edits the success dialog shows the server's message, and the list is reloaded at
            // the same time to show the new text.
            if (success.equalsIgnoreCase("0")) {

                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter modificare un commento.")
                        .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            } else {

                new AlertDialog.Builder(this)
                        .setTitle("Perfetto")
                        .setMessage(message)
                        .setPositiveButton("Torna ai commenti", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();

                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

                getCommentsList();

            }

        } else if (from.equalsIgnoreCase("Elimina")) {

            // Delete mirrors edit; the reload starts before the dialog is shown, so the list can
            // change behind it.
            if (success.equalsIgnoreCase("0")) {

                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter eliminare un commento.")
                        .setPositiveButton("Ok, vai al Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent loginIntent = new Intent(CommentsActivity.this, LoginActivity.class);
                                loginIntent.putExtra("from", "fromComments");
                                CommentsActivity.this.startActivity(loginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            } else {

                getCommentsList();

                new AlertDialog.Builder(this)
                        .setTitle("Perfetto")
                        .setMessage(message)
                        .setPositiveButton("Torna ai commenti", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();

                            }
                        })
                        .setIcon(R.drawable.logo_black)
                        .show();

            }

        }

    }

    /**
     * Rebuilds the whole screen list from the server rows; the list and adapter are replaced, not
     * updated in place.
     */
    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result, String from) {

        commentsArrayList = new ArrayList<>();

        for (int i=0; i<result.size(); i++) {

            // Each row is a map of server field names, and any key the server leaves out reaches
            // Comment as null.
            String id = result.get(i).get("id");
            String imageUrl = result.get(i).get("profilo");
            String date = result.get(i).get("date");
            String contenuto = result.get(i).get("contenuto");
            // Only present content is Base64-decoded; a null stays null.
            if (contenuto != null) {
                contenuto = decodeBase64(contenuto);
            }
            String risposta = result.get(i).get("risposta");
            String autore_level = result.get(i).get("autore_level");
            String owner = result.get(i).get("owner");
            String count_risp = result.get(i).get("count_risp");
            String autore_name = result.get(i).get("autore_name");
            String autore_id = result.get(i).get("autore_id");
            String like_status = result.get(i).get("like_status");
            String count_like = result.get(i).get("count_like");
            String data_short = result.get(i).get("data_short");

            // The constructor's argument order differs from the order the fields are read above,
            // so changes here must follow Comment's parameter list.
            Comment comment = new Comment(id, autore_name, imageUrl, contenuto, date, autore_id, like_status, count_like, risposta, count_risp, owner, autore_level, data_short);

            commentsArrayList.add(comment);

        }

        commentsListView = findViewById(R.id.commentsListView);

        System.out.println("ANSWER OPENED POS "+answerOpenedCommentPos);

        // The adapter receives answerOpenedCommentPos and the token at construction, so a change
        // to either only shows after the next load.
        lvAdapter = new CommentsAdapter(CommentsActivity.this, commentsArrayList, CommentsActivity.this, answerOpenedCommentPos, token);
        commentsListView.setAdapter(lvAdapter);

        // Posting the selection to the list's queue applies it after the new adapter has laid out
        // its rows; set directly it could act on the old rows.
        commentsListView.post(new Runnable() {
            @Override
            public void run() {

                System.out.println("INFO POS "+infoPos);

                // With no focus set the list jumps to its last row: ten comments select row 9;
                // otherwise the stored row is used once and cleared.
                if(positionFocus == -1) {
                    commentsListView.setSelection(lvAdapter.getCount() - 1);
                } else {
                    commentsListView.setSelection(positionFocus);
                    positionFocus = -1;
                }

            }
        });

        commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

    }

    /**
     * Cancelled tasks leave the screen as it is, whatever their tag.
     */
    @Override
    public void OnCancelled(String from) {

    }

    /**
     * Reverses the sending format: the string's UTF-8 bytes are Base64-decoded with the DEFAULT
     * flag, which skips line breaks, and the bytes become a String in the platform charset, UTF-8
     * on Android. Text that isn't valid Base64 makes Base64.decode throw IllegalArgumentException,
     * which this method doesn't catch.
     */
    private String decodeBase64(String coded){
        byte[] valueDecoded = new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(valueDecoded);
    }

}
