/*
 * Formats card number input into space-separated groups. If an edit makes any group longer than
 * four characters, the last accepted text is restored.
 */
package ru.quasavia.sdk.view.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberWatcher implements TextWatcher
{
    final CardNumberEditView view;
    final EditText editText;
	
    /**
     * BackspaceKeyListener sets this to 1 on a delete key-down. While it is set, the next change
     * adds no automatic space and resets it to 0.
     */
    int backspacePressed;
    /**
     * Last text that passed the group check; invalid edits restore it.
     */
    String previousText;
    
    CardNumberWatcher(CardNumberEditView view, EditText editText)
    {
        this.view = view;
        this.editText = editText;
    }

	public void afterTextChanged(Editable editable)
	{
		String[] groups = editText.getText().toString().split(" ");
		boolean valid = true;
		
		for(int i=0;i<groups.length;i++)
		{
			if(groups[i].length()>4)
			{
				valid = false;
			}
		}
		
		if(valid)
		{
			// The backspace listener is reinstalled on each valid change so delete keys keep
			// reaching this watcher.
			editText.setOnKeyListener(new BackspaceKeyListener(this));
	        if(backspacePressed==0)
	        {
	        	// A space is appended when length+1 is a multiple of 5, that is at lengths 4, 9,
	        	// 14 and 19, while the text splits into at most four groups. For example, "1234"
	        	// becomes "1234 ", and that setText re-enters with length 5, so no further space
	        	// is added.
	        	if((((editText.getText().length()+1)%5)==0) && editText.getText().toString().split(" ").length<=4)
	        	{
	        		editText.setText(editText.getText()+" ");
	        		editText.setSelection(editText.getText().length());
	        	}
	        	previousText = editText.getText().toString();
	        } 
	        else 
	        {
	        	previousText = editText.getText().toString();
	        	backspacePressed = 0;
	        }
		} 
		else
		{
			// Puts back the last accepted text and moves the cursor to its end.
			editText.setText(previousText);
			editText.setSelection(editText.getText().length());
		}
	}

	public void beforeTextChanged(CharSequence charSequence, int start, int count,int after) {}
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
}
