/*
 * Lazily created singleton that builds app folder paths on external storage and offers file
 * helpers. The private constructor checks once that storage is mounted, records the root and
 * creates each folder from SysConstants. The static flag and root it sets control most getters and
 * file operations, so before getInstance runs, isAvailable and initSDDir report false and path
 * getters return null. The remaining methods delete, measure, read and copy files and format
 * sizes.
 */
package com.syvevex.yuediao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class SDTool {
  private static SDTool mSDTool = null;
  /**
   * Each unit is 1024 times the one before, so SIZE_BT is one KB in bytes and SIZE_KB is one MB;
   * sizeFormatString labels each result one unit above the constant's name.
   */
  protected final long SIZE_BT = 1024;
  protected final long SIZE_KB = SIZE_BT * 1024;
  protected final long SIZE_MB = SIZE_KB * 1024;
  protected final long SIZE_GB = SIZE_MB * 1024;
  protected final long SIZE_TB = SIZE_GB * 1024;
  protected final int SACLE = 2; // 设置精度
  private final String mModuleName = getClass().getSimpleName();

  private static boolean SDCardAvailable = false;// sdcard是否可用
  private static String SDCardRootDir = "";// sdcard根目录

  /**
   * Synchronized, so concurrent first calls build one instance and run the storage setup only
   * once.
   */
  public static synchronized SDTool getInstance() {
    if (mSDTool == null) {
      mSDTool = new SDTool();
    }
    return mSDTool;
  }

  public String getBaseDir() {
    // Path getters return null when storage is unavailable, so callers must check the result
    // before using it.
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_ROOT : null;
  }

  public String getImgDir(String urlFileName) {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_IMAGE
        + urlFileName : null;
  }

  public String getUpImgDir(String urlFileName) {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_UPIMAGE
        + urlFileName : null;
  }

  public String getTempBase() {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_TEMP : null;
  }

  public String getDownloadBase() {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_DOWNLOAD
        : null;
  }

  public String getDataBase() {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_DATABASE
        : null;
  }

  public String getTempDir(String urlFileName) {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_TEMP
        + urlFileName : null;
  }

  public String getTempDirUpImage(String urlFileName) {
    return (SDCardAvailable) ? SDCardRootDir + SysConstants.PATH_UPIMAGE : null;
  }

  /**
   * Unlike the other getters, this ignores availability; before setup the root is empty, so
   * filePath comes back unchanged.
   */
  public String getSdFullPath(String filePath) {
    return SDCardRootDir + filePath;
  }

  public static boolean isAvailable() {
    return SDCardAvailable;
  }

  public boolean exists(String filePath) {
    return SDCardAvailable ? (new File(filePath).exists()) : false;
  }

  /**
   * A missing file has length 0, so it counts as empty; any file also counts as empty when storage
   * is unavailable.
   */
  public boolean emptyFile(String filePath) {
    return SDCardAvailable ? ((new File(filePath)).length() < 1) : true;
  }

  /**
   * Does nothing for an empty path, a missing file or unavailable storage; the result of delete is
   * ignored.
   */
  public void deleteFile(String filePath) {
    if (SDCardAvailable && !StringUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * 删除文件夹中的文件
   * 
   * @param dirPath
   */
  public synchronized boolean deleteDir(String dirPath) {
    // Only plain files directly inside the folder are removed; subfolders and the folder itself
    // remain. Returns true whenever the folder existed, even if a delete failed.
    boolean clearFlag = false;
    if (SDCardAvailable) {
      File dir = new File(dirPath);
      if (dir.exists() && dir.isDirectory()) {
        File[] files = dir.listFiles();
        for (File fileItem : files) {
          if (fileItem.isFile()) {
            fileItem.delete();
          }
        }
        clearFlag = true;
      }
    }
    return clearFlag;
  }

  /**
   * 得到文件夹中文件的大小
   * 
   * @param dirPath
   */
  public long getPathSize(String dirPath) {
    // Sums only top-level files, so bytes inside subfolders are not counted; a missing folder
    // gives 0.
    long size = 0l;
    if (SDCardAvailable) {
      File dir = new File(dirPath);
      if (dir.exists() && dir.isDirectory()) {
        File[] files = dir.listFiles();
        for (File fileItem : files) {
          if (fileItem.isFile()) {
            size += fileItem.length();
          }
        }
      }
    }
    return size;
  }

  /**
   * 读取文件
   * 
   * @param fileName
   */
  public String readSDFile(String fileName) {
    // Each byte read becomes one char. On any error, the text read so far is returned, or an empty
    // string if the file never opened.
    StringBuffer sb = new StringBuffer();
    File file = new File(fileName);
    // The stream closes on every path, an error included.
    try (FileInputStream fis = new FileInputStream(file)) {
      int c;
      while ((c = fis.read()) != -1) {
        sb.append((char) c);
      }
      fis.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * 单位转换
   * 
   * @param size
   */
  public String sizeFormatString(long size) {
    // Below one GB the division is on integers and truncates: 1536 bytes gives 1536 / 1024 = 1,
    // shown as "1 KB". From one GB up, BigDecimal rounds half up to SACLE places: 1610612736 bytes
    // gives "1.50 GB".
    String sizeFormat = "0";
    if (size >= 0 && size < SIZE_BT) {
      sizeFormat = size + " Byte";
    } else if (size >= SIZE_BT && size < SIZE_KB) {
      sizeFormat = (size / SIZE_BT) + " KB";
    } else if (size >= SIZE_KB && size < SIZE_MB) {
      sizeFormat = (size / SIZE_KB) + " MB";
    } else if (size >= SIZE_MB && size < SIZE_GB) {
      // 将其转换成指定的浮点类型
      BigDecimal sizeDecimal = new BigDecimal(Double.valueOf("" + size).toString());
      BigDecimal sizeMB = new BigDecimal(Double.valueOf("" + SIZE_MB)
          .toString());
      // 完成4舍5入
      String result = sizeDecimal.divide(sizeMB, SACLE, BigDecimal.ROUND_HALF_UP)
          .toString();
      sizeFormat = (result + " GB");
    } else {
      BigDecimal sizeDecimal = new BigDecimal(Double.valueOf("" + size).toString());
      BigDecimal sizeMB = new BigDecimal(Double.valueOf("" + SIZE_GB)
          .toString());
      // 完成4舍5入
      String result = sizeDecimal.divide(sizeMB, SACLE, BigDecimal.ROUND_HALF_UP)
          .toString();
      sizeFormat = (result + " TB");
    }
    return sizeFormat;
  }

  public boolean CopySdcardFile(String fromFile, String toFile) {
    // Copies in 1024-byte chunks and returns true once every byte is written; any exception, such
    // as a missing source, gives false.
    boolean copyState = false;
    // Both streams close on every path, an error included.
    try (InputStream in = new FileInputStream(fromFile);
        OutputStream out = new FileOutputStream(toFile)) {
      byte bt[] = new byte[1024];
      int c;
      while ((c = in.read(bt)) > 0) {
        out.write(bt, 0, c);
      }
      in.close();
      out.close();
      return true;

    } catch (Exception ex) {
    }
    return copyState;
  }

  protected String getMd5(String urlName) {
    return StringUtils.md5(urlName.getBytes());
  }

  // 初始化
  private void initSDTool() {
    // Any state other than mounted leaves the flag false and the root empty, and no folders are
    // created. The flag must be set before the initSDDir calls, because initSDDir does nothing
    // while it is false.
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      SDCardAvailable = true;
      SDCardRootDir = Environment.getExternalStorageDirectory().getPath();
      initSDDir(SDCardRootDir + SysConstants.PATH_ROOT);
      initSDDir(SDCardRootDir + SysConstants.PATH_IMAGE);
      initSDDir(SDCardRootDir + SysConstants.PATH_DATABASE);
      initSDDir(SDCardRootDir + SysConstants.PATH_DOWNLOAD);
      initSDDir(SDCardRootDir + SysConstants.PATH_TEMP);
      initSDDir(SDCardRootDir + SysConstants.PATH_UPIMAGE);
    }
  }

  public static String getSDCardRootDir() {
    return SDCardRootDir;
  }

  /**
   * Returns true if the folder already exists or mkdirs created it; returns false if creation
   * failed or storage is unavailable.
   */
  public static boolean initSDDir(String dirPath) {
    boolean flag = false;
    if (SDCardAvailable) {
      File tempFile = new File(dirPath);
      if (!tempFile.exists()) {
        if (tempFile.mkdirs()) {
          flag = true;
        }
      } else {
        flag = true;
      }
    }
    return flag;
  }

  private SDTool() {
    this.initSDTool();
  }
}
