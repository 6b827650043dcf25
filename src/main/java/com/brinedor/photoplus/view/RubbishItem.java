/*
 * Holds the name and time text views of one list row and fills them from a FileInfo.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.model.FileInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RubbishItem extends RecyclerView.ViewHolder {
  TextView text_name, text_time;

  public RubbishItem(View itemView) {
    super(itemView);

    text_name = (TextView) itemView.findViewById(R.id.text_name);
    text_time = (TextView) itemView.findViewById(R.id.text_time);
  }

  public void bind(FileInfo data) {
    // createTime is read as milliseconds since the epoch and formatted in the default locale's
    // date-time style. A zero or negative time skips the time view.
    if (data.createTime > 0) {
      DateFormat format = SimpleDateFormat.getDateTimeInstance();
      String timestr = format.format(new Date(data.createTime));
      text_time.setText(timestr);
    }
    text_name.setText(data.name);
  }
}
