/*
 * Lets the user view and replace their profile picture against the server's /user/profile
 * endpoint, using the token stored in default preferences. On creation it starts GetProfileInfo to
 * fetch the current profile. Tapping the picture or the icon opens the system image picker. The
 * chosen image is then decoded, rotated by its MediaStore orientation, compressed to JPEG,
 * Base64-encoded and uploaded with SendProfileImageTask. Replies come back through OnCompleted:
 * the "send" branch also checks success and shows a toast or a dialog, while any other request
 * name only loads the returned image URL or asks the user to log in.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.Task.GetProfileInfo;
import it.soldenex.appsgratis.Task.SendProfileImageTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.CircleTransform;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/*
 * Classe per modifica foto profilo
 * */

public class ProfileActivity extends AppCompatActivity implements HashMapTagListener {
    /**
     * Request code that both pick listeners pass to startActivityForResult.
     */
    public static final int RESULT_LOAD_IMG = 1;
    /**
     * Request code for the write-storage permission prompt at the end of onCreate.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    /**
     * Both the click target that opens the picker and the view that Picasso fills in OnCompleted.
     */
    private ImageView profileImage;
    private ImageView changeProfileIcon;

    /**
     * Default shared preferences, read here only for the "token" key.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // setStatusBarColor exists only from Lollipop, and it takes effect only when the
        // translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }


        profileImage = findViewById(R.id.changeProfileIv);
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent go_to_choose_picture = new Intent(Intent.ACTION_PICK);
                go_to_choose_picture.setType("image/*");
                startActivityForResult(go_to_choose_picture, RESULT_LOAD_IMG);
            }
        });
        changeProfileIcon = findViewById(R.id.changeProfileIcon);
        changeProfileIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Builds the same intent as the picture listener, so either view starts the same
                // pick flow.
                Intent go_to_choose_picture = new Intent(Intent.ACTION_PICK);
                go_to_choose_picture.setType("image/*");
                startActivityForResult(go_to_choose_picture, RESULT_LOAD_IMG);
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The token is null when none is stored, and it is passed to GetProfileInfo as is.
        String the_token = preferences.getString("token", null);
        String base_url = ((App) getApplicationContext()).url;
        String url = base_url + "/user/profile";
        // The activity is passed twice. A profile reply carrying logged_in and image is handled by
        // OnCompleted's non-"send" branch.
        new GetProfileInfo(this, ProfileActivity.this, the_token, url).execute();

        ImageView backImageProfile = findViewById(R.id.backImage);
        backImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.this.finish();
            }
        });

        //Impostare il testo del titolo
        TextView titleTxt = findViewById(R.id.toolbar_text);
        titleTxt.setText("Profilo");

        // Runtime permission prompts exist only from API 23. Older versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_WRITE_PERMISSION);

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a code other than RESULT_OK, so nothing is decoded or uploaded.
        if (resultCode == RESULT_OK) {
            try {
                // in questo modo posso ottenere il selectedImage di tipo Uri
                // risorsa che necessita di ulteriore lavoro per diventare un bitmap
                final Uri imageUri = data.getData();
                // InputStream di file di tipo immagine
                // da cui è possibile creare un bitmap
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);

                // facile ottenere un bitmap da un inputstream
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                // The stream can be closed once decodeStream returns, because the bitmap already
                // holds the pixels.
                imageStream.close();
                // The orientation is in degrees from MediaStore. When the query does not return
                // exactly one row, the -1 leaves the image unrotated.
                int orientation = getOrientation(ProfileActivity.this, imageUri);
                // Starts as an identity matrix. An orientation of 90 adds a 90 degree clockwise
                // turn, so a photo stored sideways is shown upright.
                Matrix matrix = new Matrix();
                if (orientation != -1) {
                    matrix.postRotate(orientation);
                }

                // Scaling to the bitmap's own width and height gives a same-size copy.
                // createBitmap then applies the matrix, and a 90 degree turn swaps the sides, so
                // 4000x3000 becomes 3000x4000.
                Bitmap scaledImage = Bitmap.createScaledBitmap(selectedImage, selectedImage.getWidth(), selectedImage.getHeight(), true);
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);


                // Uses the same token and endpoint as the fetch in onCreate, so the upload goes to
                // /user/profile as well.
                String the_token = PreferenceManager.getDefaultSharedPreferences(this).getString("token", null);
                String base_url = ((App) getApplicationContext()).url;
                String url = base_url + "/user/profile";
                String encoded_img = getEncoded64ImageStringFromBitmap(rotatedBitmap);
                new SendProfileImageTask(this, ProfileActivity.this, encoded_img, the_token, url).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns the orientation of the taken picture.
     * -1 on error.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        // The projection asks only for ORIENTATION, so column index 0 below is that value.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        // A provider without that column may answer no cursor at all.
        if (cursor == null) {
            return -1;
        }
        // Zero rows or more than one row both give -1. The cursor is closed on every path where
        // one exists.
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        // Moves onto the single row so that getInt(0) can read it.
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();

        return orientation;
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 70 out of 100 trades detail for a shorter string. JPEG also drops any alpha
        // channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    @Override
    public void OnCompleted(HashMap<String, String> hashMap, String req_name) {

        if (req_name.equalsIgnoreCase("send")) {
            System.out.println("RESULT " + hashMap);

            // "si" marks a logged-in user, compared without regard to case.
            boolean logged_in = hashMap.get("logged_in").equalsIgnoreCase("si");
            if (logged_in) {
                String img = hashMap.get("image");
                // The returned image URL is loaded before success is checked, so it is shown even
                // when success is not "1".
                Picasso.with(this).load(img).transform(new CircleTransform()).into(profileImage);
                String success = hashMap.get("success");
                String the_msg = hashMap.get("message");
                // Success "1" gives a toast. Any other value shows the server's message in a
                // dialog whose button only dismisses it.
                if (success.equalsIgnoreCase("1")) {
                    Toast.makeText(getApplication(), "Immagine del profilo modificata correttamente", Toast.LENGTH_LONG).show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setTitle("Attenzione")
                            .setMessage(the_msg)
                            .setPositiveButton("Torna indietro", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.logo).show();

                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter effettuare questa operazione")
                        .setPositiveButton("Ok, vai al login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens LoginActivity on top of this screen without finishing it.
                                Intent go_to_login = new Intent(ProfileActivity.this, LoginActivity.class);
                                startActivity(go_to_login);
                            }
                        })
                        .setIcon(R.drawable.logo).show();
            }

        } else {
            System.out.println("RESULT GET" + hashMap);
            String logged_in = hashMap.get("logged_in");
            // A missing logged_in key is treated the same as logged out and leads to the login
            // prompt.
            if (logged_in != null && logged_in.equalsIgnoreCase("si")) {

                String img = hashMap.get("image");
                Picasso.with(this).load(img).transform(new CircleTransform()).into(profileImage);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Attenzione")
                        .setMessage("Devi essere loggato per poter effettuare questa operazione")
                        .setPositiveButton("Ok, vai al login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent go_to_login = new Intent(ProfileActivity.this, LoginActivity.class);
                                startActivity(go_to_login);
                            }
                        })
                        .setIcon(R.drawable.logo).show();
            }
        }


    }

    /**
     * A cancelled task changes nothing, and the current picture stays on screen.
     */
    @Override
    public void OnCancelled(String reqName) {

    }

}
