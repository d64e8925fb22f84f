package com.telvibex.android.activity.createnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.NoteResponse;

import retrofit.RetrofitError;

/**
 * Note body editor. Pages are separated by "---" in the body. A new note is created and goes on to
 * styling; a note passed in gets its body updated and the screen closes.
 */
public class WriteNoteActivity extends BaseActivity {

    private static final String PAGE_SEPARATOR = "---";

    private Note note;
    private EditText bodyEditText;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, WriteNoteActivity.class);
    }

    public static Intent getCallingIntent(Context context, Note note) {
        Intent intent = getCallingIntent(context);
        intent.putExtra("note", note);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_note);
        getActionBar().setTitle(R.string.title_write_note);

        note = (Note) getIntent().getSerializableExtra("note");
        bodyEditText = (EditText) findViewById(R.id.write_note_body);
        if (savedInstanceState == null && note != null && note.getBody() != null) {
            bodyEditText.setText(note.getBody());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_write_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_page:
                bodyEditText.getText().insert(bodyEditText.getSelectionStart(), "\n" + PAGE_SEPARATOR + "\n");
                return true;
            case R.id.action_go_to_style:
                saveBody();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveBody() {
        String body = bodyEditText.getText().toString();
        if (TextUtils.isEmpty(body.trim())) {
            bodyEditText.setError(getString(R.string.write_note_empty_error));
            return;
        }
        showLoadingDialog(getString(R.string.saving_changes_in_progress));
        BaseController.ApiResponseCallback<NoteResponse> callback = new BaseController.ApiResponseCallback<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                dismissLoadingDialog();
                if (note == null) {
                    startActivity(StyleNoteActivity.getCallingIntent(WriteNoteActivity.this, response.getNote()));
                }
                finish();
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                dismissLoadingDialog();
                showGenericErrorMessage();
            }
        };
        if (note == null) {
            NotesController.getInstance().createNote(this, body, callback);
        } else {
            NotesController.getInstance().updateNoteBody(this, note, body, callback);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("write");
    }
}
