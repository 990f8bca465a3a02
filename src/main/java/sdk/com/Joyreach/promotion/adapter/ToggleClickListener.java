package sdk.com.Joyreach.promotion.adapter;

import android.view.View;

final class ToggleClickListener
  implements View.OnClickListener
{
  final SelectableAppAdapter adapter;
  final int position;

  ToggleClickListener(SelectableAppAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public final void onClick(View v) {
    adapter.toggleSelection(this.position);
	  // The listener is called after the toggle, so it sees the new selection.
	  if(adapter.listener != null){
		  adapter.listener.onSelectionChanged();
	  }
  }
}
