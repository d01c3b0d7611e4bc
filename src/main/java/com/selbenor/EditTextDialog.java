/*
 * Dialog that asks for one line of text. The constructor measures the screen width once.
 * showDialog then inflates the layout, fills the field, wires the buttons, sizes the window to 90%
 * of that width and shows it. The OK button hands the text to the context, which must implement
 * EditTextDialogListener, and does not dismiss the dialog itself. getEditTextValue only works
 * after showDialog has set view.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hw.devlib.R;

public class EditTextDialog extends Dialog{
	/**
	 * Screen width in pixels, read once at construction; showDialog uses it to size the window.
	 */
	private int width;
	private Context contexto;
	public interface EditTextDialogListener {
		void onFinishEditTextDialog(String inputText);
	}

	private LayoutInflater mInflater;

	public View view; 	// esse view e instanciador de forma publica para ser acessado
						// a partir da classe que instancia essa a classe

	public EditTextDialog(Context context) {
		super(context, R.style.Dialog);
		contexto = context;

		mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WindowManager wm = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);

		Point size = new Point();

		// getSize needs API 13, so older devices fall back to the deprecated Display.getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			Display d = wm.getDefaultDisplay(); 
			width = d.getWidth(); 
		}
	}

	public void showDialog(String titulo, String hint, String texto) {

		// Each call inflates a fresh layout, replacing the view and listeners from any earlier
		// call.
		view = mInflater.inflate(R.layout.edittext_dialog, null);
		final EditText edtNome = (EditText) view.findViewById(R.id.edtNome);

		if (texto != null) {
			edtNome.setText(texto);
		}

		edtNome.setHint(hint);

		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context passed to the constructor must implement EditTextDialogListener, or
				// this cast throws ClassCastException on click.
				EditTextDialogListener listener = (EditTextDialogListener) contexto;
				listener.onFinishEditTextDialog(edtNome.getText().toString());
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageButton imbLimpar = (ImageButton) view.findViewById(R.id.imbLimpar);
		imbLimpar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtNome.setText("");	
			}
		});

		setContentView(view);
		// Example: on a 1080-pixel-wide screen the window becomes (int)(1080*0.9) = 972 pixels
		// wide, with its height fitted to the content.
		getWindow().setLayout((int)(width*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		setTitle(titulo);

		this.show();
	}
	
	/**
	 * Reads the field from the most recently inflated view; before the first showDialog, view is
	 * null and this throws NullPointerException.
	 */
	public String getEditTextValue() {
		return ((EditText) view.findViewById(R.id.edtNome)).getText().toString();
	}
}
