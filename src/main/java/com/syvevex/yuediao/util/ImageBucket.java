/*
 * Plain holder for a bucket name, its ImageItem list and a separate count.
 */
package com.syvevex.yuediao.util;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
