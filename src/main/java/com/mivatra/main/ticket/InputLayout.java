/*
 * A vertical field that inflates a label and an error line, taking the label text from the first
 * InputLayout styled attribute. The input itself is a child view supplied from outside. addView
 * inserts that child at index 1 and keeps it as inputView. setError switches the error text and
 * the input's selected state together.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mivatra.R;

/**
 * Customized input component with title and error message display.
 */
public class InputLayout<T extends TextView> extends LinearLayout {

  private final TextView errorView;
  /**
   * Null until a child is added, and getText and setError dereference it, so a child view must be
   * supplied before either is called.
   */
  private T inputView;

  public InputLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.view_ticket_input, this);

    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputLayout, 0, 0);
    ((TextView) findViewById(R.id.labelTextView)).setText(typedArray.getText(0));
    typedArray.recycle();

    errorView = findViewById(R.id.errorTextView);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // The two inflated views make the count 2, so the next added view, such as an XML child,
    // becomes the input. Any view added after that goes through unchanged.
    if (getChildCount() == 2) {
      // Use the added view as the input view, placed at index 1.
      inputView = (T) child;
      super.addView(child, 1, params);
    } else {
      super.addView(child, index, params);
    }
  }

  public T getInputView() {
    return inputView;
  }

  public String getText() {
    return inputView.getText().toString();
  }

  /**
   * Display an error message, or hide it when null.
   */
  public void setError(String error) {
    if (error != null) {
      errorView.setVisibility(VISIBLE);
      errorView.setText(error);
      // The input stays selected while an error is shown and is deselected when the error is
      // hidden.
      inputView.setSelected(true);
    } else {
      errorView.setVisibility(GONE);
      inputView.setSelected(false);
    }
  }

  /**
   * Display an error message.
   */
  public void setError(@StringRes int messageId) {
    setError(getResources().getString(messageId));
  }
}
