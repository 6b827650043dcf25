/*
 * Callback for selecting a file, passing its FileInfo, position and the FileHolder that shows it.
 */
package com.brinedor.photoplus.view;

import com.brinedor.photoplus.model.FileInfo;

public interface SlectedListener {
  void onSelected(FileInfo fileInfo,int pos,FileHolder fileHolder);
}
