/*
 * Drives the comment screen of news 1 against the local test server and checks both what the list
 * shows and what the server then stores. Each test logs in first or stays logged out. It opens the
 * screen through comments(), then acts on rows with pressInRow or on screen buttons with click. It
 * reads the result back with serverComments, and decoded compares the text. Comment text travels
 * Base64-encoded in the contenuto field, so it is turned back into UTF-8 before any comparison.
 * comments() sets Italian before the activity starts, since every asserted label and message is an
 * Italian string.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The comment screen of news 1 (Mario's comment 1 with Giulia's reply 3, Giulia's comment 2). */
public class CommentsTest extends ServerTest {

    private CommentsActivity comments() {
        // The language must be stored before start, or the screen would build its labels in
        // another language.
        setLanguage("it");
        // The news id goes in as the string "1", the news whose fixture comments every test relies
        // on.
        return start(CommentsActivity.class, new Intent().putExtra("news_id", "1"));
    }

    private static ListView list(CommentsActivity screen) {
        return screen.findViewById(R.id.commentsListView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses a button of a comment row, as the list shows it. */
    private static void pressInRow(CommentsActivity screen, int position, int id) {
        // row() yields the view the adapter builds for that position, so the click hits the same
        // button a user would see.
        row(list(screen), position).findViewById(id).performClick();
        // Settling lets whatever the click starts finish before the caller asserts on list or
        // server.
        settle();
    }

    private static void send(CommentsActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.commentEditText)).setText(text);
        // The field is filled before the click, so the send button finds the text already in
        // place.
        click(screen, R.id.sendCommentBtn);
    }

    /** The news' comments as the server gives them to token's owner, replies of comment 1 included. */
    private JSONArray serverComments(String token) throws Exception {
        // Passing comment_id=1 returns comment 1's replies inline, in the order comment 1, its
        // replies, then comment 2; tests index rows by that order. The token matters because
        // per-user fields such as like_status depend on who asks.
        return api("/comments", token, "news_id=1&comment_id=1").getJSONArray("rows");
    }

    private static String decoded(JSONObject comment) throws Exception {
        // Base64.DEFAULT decoding accepts line breaks in the encoded text, and reading the bytes
        // as UTF-8 keeps accented letters equal to the expected strings.
        return new String(Base64.decode(comment.getString("contenuto"), Base64.DEFAULT), "UTF-8");
    }

    @Test
    public void listsDecodedCommentsAndSendsOne() throws Exception {
        loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // Only the two top-level comments show; the reply stays folded until its button is
        // pressed.
        assertEquals(2, list(screen).getAdapter().getCount());
        View first = row(list(screen), 0);
        assertEquals("Mario Rossi", text(first, R.id.userTxt));
        assertEquals("Bellissima selezione, il puzzle è fantastico!", text(first, R.id.commentTxt));
        // The answers button carries comment 1's reply count, one here.
        assertEquals("Risposte (1)", text(first, R.id.showAnswersBtn));

        send(screen, "Anche io, è già finito");
        // A sent comment is appended after the existing ones, taking the count from 2 to 3 and
        // landing at position 2.
        assertEquals(3, list(screen).getAdapter().getCount());
        assertEquals("Anche io, è già finito", text(row(list(screen), 2), R.id.commentTxt));
        // The input is emptied after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.commentEditText)).getText().toString());
    }

    @Test
    public void replyGoesToTheChosenCommentUntilClosed() throws Exception {
        String token = loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // The answer button of row 0 opens the reply bar, which names the author of the comment
        // being answered.
        pressInRow(screen, 0, R.id.answerBtn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeAnswerToComment).getVisibility());
        assertEquals("In risposta a: Mario Rossi", text(screen.findViewById(R.id.relativeAnswerToComment), R.id.answerToUserTxt));
        send(screen, "Grazie del consiglio");
        JSONArray rows = serverComments(token);
        // comment 1, its two replies, then comment 2
        assertEquals("1", rows.getJSONObject(2).getString("risposta"));
        assertEquals("Grazie del consiglio", decoded(rows.getJSONObject(2)));

        // Closing the reply bar drops the target, so the next send is top-level, with risposta
        // "0", and it comes back last.
        click(screen, R.id.closeAnswerBtn);
        send(screen, "Nuovo commento");
        rows = serverComments(token);
        assertEquals("0", rows.getJSONObject(rows.length() - 1).getString("risposta"));
    }

    @Test
    public void repliesOpenAndClose() {
        // No login: unfolding replies needs none.
        CommentsActivity screen = comments();
        pressInRow(screen, 0, R.id.showAnswersBtn);
        // The single reply is inserted right below its parent, so 2 rows become 3 and row 1 is the
        // reply.
        assertEquals(3, list(screen).getAdapter().getCount());
        assertEquals("Concordo, ci gioco da ieri sera.", text(row(list(screen), 1), R.id.commentTxt));
        assertEquals("Nascondi risposte", text(row(list(screen), 0), R.id.showAnswersBtn));
        // A second press folds the replies again, back to 2 rows.
        pressInRow(screen, 0, R.id.showAnswersBtn);
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void likeShowsAtOnceAndTogglesOnTheServer() throws Exception {
        String token = loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // The list updates before any reload: count 1 and the button selected right after the
        // press.
        pressInRow(screen, 0, R.id.likeBtn);
        View first = row(list(screen), 0);
        assertEquals("1", text(first, R.id.likeCountTxt));
        assertTrue(first.findViewById(R.id.likeBtn).isSelected());
        // like_status is per caller, which is why the token is passed when reading back.
        assertEquals("1", serverComments(token).getJSONObject(0).getString("like_status"));
        // A second press removes the like, and count_like drops back to 0 on the server.
        pressInRow(screen, 0, R.id.likeBtn);
        assertEquals("0", serverComments(token).getJSONObject(0).getString("count_like"));
    }

    @Test
    public void ownerAndOtherCommentsOpenTheirOwnMenus() throws Exception {
        loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // Row 0 belongs to another user, so its info button shows the general menu and keeps the
        // owner menu hidden.
        pressInRow(screen, 0, R.id.infoBtn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeInfoComment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relativeInfoOwnerComment).getVisibility());
        // The cancel button closes the general menu.
        click(screen, R.id.annullaBtn);
        assertEquals(View.GONE, screen.findViewById(R.id.relativeInfoComment).getVisibility());
        // Row 1 is the logged user's own comment, so only the owner menu shows.
        pressInRow(screen, 1, R.id.infoBtn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeInfoOwnerComment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relativeInfoComment).getVisibility());
    }

    @Test
    public void reportsOfACommentAndOfAUserAreConfirmed() throws Exception {
        loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        pressInRow(screen, 0, R.id.infoBtn);
        // The report is not sent until the confirmation dialog's positive button is pressed.
        click(screen, R.id.segnalaCommentoBtn);
        assertEquals("Sei sicuro di voler segnalare questo commento?", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Only the start of the success message is checked.
        assertTrue(dialogMessage().startsWith("Segnalazione effettuata con successo"));

        // The info menu is opened again before the second report, the one against the comment's
        // author.
        pressInRow(screen, 0, R.id.infoBtn);
        click(screen, R.id.segnalaUtenteBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogMessage().startsWith("Segnalazione effettuata con successo"));
    }

    @Test
    public void silencedUserDisappearsForTheSilencer() throws Exception {
        String token = loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        pressInRow(screen, 0, R.id.infoBtn);
        click(screen, R.id.silenziaUtenteBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogMessage().startsWith("Utente silenziato con successo."));
        // /banned lists the users silenced by the token's owner; the silenced author comes first.
        JSONArray banned = api("/banned", token, "").getJSONArray("rows");
        assertEquals("Mario Rossi", banned.getJSONObject(0).getString("name"));
        JSONArray rows = serverComments(token);
        // After silencing, no row returned to this caller may carry the silenced author's name,
        // replies included.
        for (int i = 0; i < rows.length(); i++) {
            assertFalse(rows.getJSONObject(i).getString("autore_name").equals("Mario Rossi"));
        }
    }

    @Test
    public void ownerEditsAndDeletesAComment() throws Exception {
        String token = loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // Row 1 is the user's own comment, so the owner menu offers edit and delete.
        pressInRow(screen, 1, R.id.infoBtn);
        click(screen, R.id.modificaCommentoBtn);
        AlertDialog edit = dialog();
        // The edit dialog is prefilled with the comment's current decoded text.
        EditText field = edit.findViewById(R.id.comment_edit_text);
        assertEquals("Qualcuno ha provato lo sparatutto?", field.getText().toString());
        field.setText("Qualcuno ha provato il puzzle?");
        edit.findViewById(R.id.saveBtn).performClick();
        settle();
        // The edited comment sits at server index 2, after comment 1 and its reply, and the row in
        // the list shows the new text too.
        assertEquals("Qualcuno ha provato il puzzle?", decoded(serverComments(token).getJSONObject(2)));
        assertEquals("Qualcuno ha provato il puzzle?", text(row(list(screen), 1), R.id.commentTxt));

        pressInRow(screen, 1, R.id.infoBtn);
        // No confirmation is pressed. Right after the click the server holds two rows, comment 1
        // and its reply, and the list keeps only comment 1.
        click(screen, R.id.eliminaCommentoBtn);
        assertEquals(2, serverComments(token).length());
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        CommentsActivity screen = comments();
        send(screen, "Ciao");
        // Without a login the send is refused with a dialog. Its positive button opens the login
        // screen tagged from=fromComments.
        assertEquals("Devi essere loggato per poter inviare un commento.", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent login = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("fromComments", login.getStringExtra("from"));

        pressInRow(screen, 0, R.id.infoBtn);
        // Reporting a user while logged out is refused with its own message.
        click(screen, R.id.segnalaUtenteBtn);
        assertEquals("Devi essere loggato per poter segnalare un utente.", dialogMessage());
        // the like goes out without a token: the server refuses it and the adapter asks for the login
        pressInRow(screen, 0, R.id.likeBtn);
        assertTrue(dialogMessage().endsWith(". Vai al Login."));
        // The refused like leaves the shown count at 0.
        assertEquals("0", text(row(list(screen), 0), R.id.likeCountTxt));
    }

    @Test
    public void staleTokenIsRefusedWithTheLoginDialog() {
        // A stored token with the logged flag makes the screen act as logged in. The server
        // refuses the token, so each action ends in a login dialog.
        prefs.edit().putString("token", "expired").putString("isUserLogged", "true").commit();
        CommentsActivity screen = comments();
        send(screen, "Ciao");
        // The send gets the general message, while silencing gets a message of its own.
        assertEquals("Devi essere loggato per poter effettuare questa operazione", dialogMessage());
        pressInRow(screen, 0, R.id.infoBtn);
        click(screen, R.id.silenziaUtenteBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Devi essere loggato per poter silenziare un utente.", dialogMessage());
    }

    @Test
    public void reportWithTheServerDownShowsTheLoginDialogInsteadOfCrashing() throws Exception {
        loginAs("giulia@example.com", "giulia123");
        CommentsActivity screen = comments();
        // With the server stopped, the report request fails, and the screen must answer with the
        // login dialog rather than throw.
        server.stop();
        pressInRow(screen, 0, R.id.infoBtn);
        click(screen, R.id.segnalaCommentoBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Devi essere loggato per poter effettuare una segnalazione", dialogMessage());
    }

    @Test
    public void facebookInterstitialLoadsOnEveryNthOpening() {
        // With a period of 2, the open counter reads 1 after the first opening and wraps to 0 on
        // the second.
        app.facebook_intersitial_comments = 2;
        comments();
        assertEquals(1, app.comments_opened);
        comments();
        assertEquals(0, app.comments_opened);
    }
}
