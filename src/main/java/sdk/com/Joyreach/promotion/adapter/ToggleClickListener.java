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
	  // The listener is called before the toggle, so it still sees the old selection.
	  if(adapter.listener != null){
		  adapter.listener.onSelectionChanged();
	  }
    adapter.toggleSelection(this.position);
  }
}
