/*
 * Kryo-backed on-disk object cache: a value is serialized to a file under a shared directory,
 * named by its normalized key, and read back by class. Subclasses supply the Kryo configuration
 * through newInstance, and each cache keeps its instances in a thread-safe pool. Reads first ask a
 * replaceable static stream provider, then try the file itself. On a miss or a failed read a
 * caller's default value is built, written back and returned. When the static enable flag is off,
 * every read returns null and every write does nothing.
 */
package com.xiaomi.ai.edge.common.resource;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.Pool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Cache {

  /**
   * Extra serializers get registration ids above this base; the Logger serializer takes 201.
   */
  protected static final int baseClassId = 200;
  /**
   * Relative, so it resolves against the working directory; Config.setCachePath replaces it for
   * all caches.
   */
  static File filePath = new File("data/seriaCache");
  static boolean isEnable = true;
  /**
   * The default provider opens the file under filePath directly; a missing file prints a trace and
   * returns null, and read then repeats the same file check.
   */
  private static CacheStreamProvider streamProvider =
      name -> {
        try {
          return new FileInputStream(new File(filePath, name));
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          return null;
        }
      };
  private final Pool<Kryo> kryoPool;
  private final Logger logger = LoggerFactory.getLogger(Cache.class);

  public Cache() {
    // Thread-safe pool with soft references that keeps at most three idle instances; each new Kryo
    // comes from the subclass and then gets the Logger serializer registered.
    this.kryoPool =
        new Pool<Kryo>(true, true, 3) {
          @Override
          protected Kryo create() {
            Kryo kryo = newInstance();
            registerAddSerializer(kryo);
            return kryo;
          }
        };
  }

  /**
   * Strips the extract-directory URI, a leading "/" after it, and one trailing "/", then removes
   * every colon. Example: with zipPathUri "file:/x/data/local/" the key "file:/x/data/local/a/b/"
   * becomes "a/b/", then "a/b"; a key "c:model" becomes "cmodel".
   */
  private String normKey(String key) {
    if (key.startsWith(EdgeUpdatedResourceLoader.zipPathUri)) {
      key = key.replace(EdgeUpdatedResourceLoader.zipPathUri, "");
      key = key.startsWith("/") ? key.substring(1) : key;
    }
    if (key.endsWith("/")) {
      key = key.substring(0, key.length() - 1);
    }
    return key.replaceAll(":", "");
  }

  /**
   * Deep copy by a round trip through an in-memory buffer that starts at 1024 bytes and may grow
   * without limit (-1). The result has data's runtime class, so data must not be null.
   */
  public <T> T copy(T data) {
    Kryo kryo = kryoPool.obtain();
    Output output = new Output(1024, -1);
    kryo.writeObject(output, data);
    Input input = new Input(output.getBuffer(), 0, output.position());
    Object object = kryo.readObject(input, data.getClass());
    kryoPool.free(kryo);
    return (T) object;
  }

  /**
   * 从cache中反序列化
   */
  public <T> T read(String key, Class<T> clazz) {
    if (!isEnable) {
      return null;
    }
    return read(key, clazz, false, null);
  }

  /**
   * 序列化到cache中
   */
  public void write(String key, Object value) {
    if (isEnable) {
      write(key, value, false);
    }
  }

  public <T> T read(String key, Class<T> clazz, DefaultValue<T> defaultValue) {
    return read(key, clazz, false, defaultValue);
  }

  /**
   * Creates missing parent directories, and the FileOutputStream truncates any existing file.
   * Reference tracking is set on every call because pooled instances keep the previous caller's
   * setting. Errors are printed and not rethrown.
   */
  public void write(String key, Object data, boolean references) {
    if (!isEnable) {
      return;
    }
    String normKey = normKey(key);
    File file = new File(filePath, normKey);
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    Kryo kryo = kryoPool.obtain();
    kryo.setReferences(references);
    try (Output output = new Output(new FileOutputStream(file))) {
      kryo.writeObject(output, data);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      kryoPool.free(kryo);
    }
  }

  public <T> T read(String key, Class<T> clazz, boolean references) {
    return read(key, clazz, references, null);
  }

  /**
   * With no stream and no file, or after a failed deserialization, the result is either null or a
   * freshly built default.
   */
  public <T> T read(
      String key, Class<T> clazz, boolean references, DefaultValue<T> defaultValue) {
    if (!isEnable) {
      return null;
    }
    String normKey = normKey(key);

    // A null stream from the provider means "not found here", so the plain file is tried next.
    InputStream inputStream = streamProvider.getStream(normKey);
    if (inputStream == null) {
      File file = new File(filePath, normKey);
      if (file.exists()) {
        try {
          inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    // Miss: the default is written back under the normalized key so the next read finds it.
    if (inputStream == null) {
      if (defaultValue != null) {
        T t = defaultValue.get();
        write(normKey, t, references);
        return t;
      } else {
        return null;
      }
    }

    Kryo kryo = kryoPool.obtain();
    kryo.setReferences(references);
    long startTs = System.currentTimeMillis();
    // Closing the Input also closes the stream; the logged time covers only deserialization.
    try (Input input = new Input(inputStream)) {
      T t = kryo.readObject(input, clazz);
      logger.info(" read key: " + normKey + " init time " + (System.currentTimeMillis() - startTs));
      return t;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      kryoPool.free(kryo);
    }
    // Reached only when deserialization threw; it takes the same default path as a miss.
    if (defaultValue != null) {
      T t = defaultValue.get();
      write(normKey, t, references);
      return t;
    } else {
      return null;
    }
  }

  public static Cache getJavaCache() {
    return JavaCache.getInstance();
  }

  public static Cache getScalaCache() {
    return ScalaCache.getInstance();
  }

  /**
   * Stores only the logger's name and rebuilds the logger through LoggerFactory, so objects that
   * hold a Logger can be cached.
   */
  private void registerAddSerializer(Kryo kryo) {
    kryo.register(
        Logger.class,
        new Serializer<Logger>() {
          @Override
          public Logger read(Kryo kryo, Input input, Class<? extends Logger> aClass) {
            return LoggerFactory.getLogger(input.readString());
          }

          @Override
          public void write(Kryo kryo, Output output, Logger logger) {
            output.writeString(logger.getName());
          }
        },
        baseClassId + 1);
  }

  /**
   * Called by the pool whenever it needs a new instance.
   */
  protected abstract Kryo newInstance();

  /**
   * Static, so the provider replaces stream lookup for both the Java and the Scala cache.
   */
  public static void setCacheStreamProvider(CacheStreamProvider streamProvider) {
    Cache.streamProvider = streamProvider;
  }

  public interface DefaultValue<T> {

    T get();
  }

  public interface CacheStreamProvider {

    InputStream getStream(String key);
  }
}
