/*
 * Locates resource files. The single-name lookup checks a directory of updated files. The zip
 * lookup extracts a bundled zip, read through a replaceable stream provider (the classpath by
 * default), into extractPath/version/zipBase and returns the URI of the requested entry. Paths and
 * version are static fields set through Config. zipPathUri mirrors extractPath/version as a file
 * URI; it is first computed at class load and again after each Config change.
 */
package com.xiaomi.ai.edge.common.resource;

import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.common.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * app已更新的资源路径加载工具类
 */
public class EdgeUpdatedResourceLoader {

  private static final Logger LOGGER = LoggerFactory.getLogger(EdgeUpdatedResourceLoader.class);

  static String sUpdatePath = "data";
  static String sExtractPath = "data";

  private static final String INIT_VERSION = "local";
  static String sVersion = INIT_VERSION;
  /**
   * File URI of sExtractPath/sVersion; Cache removes it from keys to keep cache file names
   * relative.
   */
  static String zipPathUri = "";
  /**
   * Loads through the class loader of this anonymous class and returns null when the resource is
   * absent.
   */
  private static UpdateResourceProvider resourceProvider = new UpdateResourceProvider() {
    @Override
    public InputStream getStream(String resR) {
      return getClass().getClassLoader().getResourceAsStream(resR);
    }
  };

  static {
    // Keeps zipPathUri consistent with the default paths before any Config call.
    updateZipPathUri();
  }

  private EdgeUpdatedResourceLoader() {
    throw new IllegalStateException("EdgeUpdatedResourceLoader class");
  }

  /**
   * 更新目录中的资源文件路径，不存在时返回null
   *
   * @param resourceName 资源文件名称
   * @return 文件路径
   */
  public static URI getResourceUri(String resourceName) {
    // 如果检测到updatePath，则使用更新后的资源
    if (!EdgeStringUtils.isEmpty(sUpdatePath)) {
      // Returns null when sUpdatePath is empty or the file doesn't exist there.
      File file = new File(sUpdatePath + File.separator + resourceName);
      if (file.exists()) {
        LOGGER.info("load resource[updated]: " + resourceName);
        return file.toURI();
      }
    }
    return null;
  }

  /**
   * Drops only the last extension, so "a.b.zip" deletes sExtractPath/sVersion/a.b; a failed delete
   * is only logged.
   */
  public static void deleteOldExtract(String zipName) {
    int i = zipName.lastIndexOf('.');
    if (i >= 0) {
      zipName = zipName.substring(0, i);
    }
    String extractPath = sExtractPath + File.separator + sVersion + File.separator + zipName;
    File file = new File(extractPath);
    if (file.exists()) {
      try {
        FileUtils.del(file);
      } catch (IOException e) {
        LOGGER.error("clean old extract file fail");
      }
    }
  }

  // 压缩包解压，返回解压后文件路径
  public static URI getResourceUri(String resourceName, String zipName) {
    LOGGER.info(("getResourceUri  " + resourceName + " zip " + zipName));
    int i = zipName.lastIndexOf('.');
    String dirName;
    if (i >= 0) {
      dirName = zipName.substring(0, i);
    } else {
      dirName = zipName;
    }
    String extractPath = sExtractPath + File.separator + sVersion + File.separator + dirName;
    // Under the initial "local" version the directory is wiped on every call, so unless deletion
    // fails the existence check below misses and the zip is extracted again.
    if (INIT_VERSION.equals(sVersion)) {
      File file = new File(extractPath);
      if (file.exists()) {
        try {
          FileUtils.del(file);
        } catch (IOException e) {
          LOGGER.error("clean old extract file fail", e);
        }
      }
    }
    File file = new File(new StringBuilder(extractPath).append(File.separator).append(resourceName)
        .toString());
    if (file.exists()) {
      return file.toURI();
    }

    // Extracts the whole zip, not just resourceName; if the zip isn't found, unZip logs and
    // returns and this method returns null.
    unZip(zipName, extractPath); // 解压资源包

    if (file.exists()) {
      LOGGER.info("getResourceUri  " + resourceName + " return " + file);
      return file.toURI();
    }

    return null;
  }

  public static InputStream getResourceStream(String resR) {
    return resourceProvider.getStream(resR);
  }

  public static void setResourceProvider(
      UpdateResourceProvider resourceProvider) {
    EdgeUpdatedResourceLoader.resourceProvider = resourceProvider;
  }

  @SuppressWarnings("CheckReturnValue")
  private static void unZip(String zipFile, String extractPath) {
    {
      byte[] buffer = new byte[4096];
      String sep = File.separator;
      String realPath = extractPath + sep;
      {
        {
          File dir = new File(realPath);
          dir.mkdirs();
        }

        {
          InputStream zipStream = getResourceStream(zipFile);
          if (zipStream == null) {
            LOGGER.error("resource zip not found: " + zipFile);
            return;
          }
          try (ZipInputStream zipInputStream = new ZipInputStream(zipStream)) {
            ZipEntry zipEntry;
            int count;
            // Each entry's canonical path must equal the base or lie under base plus the
            // separator. For example, an entry "../x" resolves outside the extract path and is
            // skipped.
            String basePath = new File(realPath).getCanonicalPath();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
              String packageFile = realPath + zipEntry.getName();
              String targetPath = new File(packageFile).getCanonicalPath();
              if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + sep)) {
                LOGGER.error("skip zip entry outside extract path: " + zipEntry.getName());
                continue;
              }
              if (zipEntry.isDirectory()) {
                File dir = new File(packageFile);
                dir.mkdirs();
              } else {

                // Parent directories are derived from the last "/" in the path, the separator zip
                // entry names use.
                if (packageFile.lastIndexOf("/") != -1) {
                  String packageDir = packageFile.substring(0, packageFile.lastIndexOf("/"));
                  {
                    File dir = new File(packageDir);
                    dir.mkdirs();
                  }
                }
                // Writes to a ".temp" file and renames it afterwards, so the existence check in
                // getResourceUri doesn't find a half-written file under the final name.
                File tempFile = new File(packageFile + ".temp");
                tempFile.createNewFile();
                try (
                    BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(tempFile))) {
                  // The read returns -1 at the end of the current entry, not of the whole zip.
                  while ((count = zipInputStream.read(buffer)) > -1) {
                    bos.write(buffer, 0, count);
                  }
                }
                // 更名文件
                tempFile.renameTo(new File(packageFile));
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * For example, "data" and "local" give the absolute file URI of data/local; File.toURI adds a
   * trailing slash only if that directory exists, which is why normKey also strips a leading "/".
   */
  static void updateZipPathUri() {
    String path = sExtractPath + File.separator + sVersion;
    zipPathUri = new File(path).toURI().toString();
  }

  public interface UpdateResourceProvider {

    InputStream getStream(String p);
  }
}
