package de.fensavia.daisyapp.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import de.fensavia.daisyapp.R;
import de.fensavia.daisyapp.model.NoteItem;

/**
 * Edits the note of the entry or paragraph under "feeScheduleEntry". The text is kept when the
 * screen is left; an empty text removes the note.
 */
public class NotesActivity extends ToolbarActivity {

    private NoteItem mNoteItem;
    private EditText mNoteText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_notes);
        setTitle(R.string.note);

        mNoteItem = getIntent().getParcelableExtra("feeScheduleEntry");
        mNoteText = findViewById(R.id.note_text);
        mNoteText.setText(mNoteItem.getNote());
    }

    @Override
    protected void onPause() {
        super.onPause();
        final String note = mNoteText.getText().toString().trim();
        mNoteItem.setNote(note.isEmpty() ? null : note);
    }
}
