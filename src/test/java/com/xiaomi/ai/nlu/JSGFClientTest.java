/*
 * Loads the music JSGF grammar from test resources and checks what parse returns: act, version and
 * slots with character offsets. A slot with offsets -1 and -1 comes from the grammar and not from
 * matched text. clean runs before and after the class and again inside the cache test, so the
 * folders of serialised grammars start and end empty. Each test builds its own client and loads a
 * grammar before parsing. The zip test swaps the resource provider for its own run and puts a
 * class-loader provider back in finally.
 */
package com.xiaomi.ai.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.speech.recognition.GrammarException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scala.collection.JavaConverters;

public class JSGFClientTest {

  /** Named the way Domains names a domain's grammar zip; no domain uses it. */
  private static final String ZIP = "jsgfTest/JSGF_TEST.zip";

  /**
   * Both annotations sit on one method, so the same cleanup runs before the first test and after
   * the last.
   */
  @BeforeClass
  @AfterClass
  public static void clean() {
    // Other test classes move the object cache; these tests read it at its default place.
    Config.setCachePath(new File("data/seriaCache"));
    // Removes what loading grammars writes under the cache and local folders, so a test starts
    // with a cold cache.
    delete(new File("data/seriaCache/jsgf"));
    delete(new File("data/seriaCache/jsgfTest"));
    delete(new File("data/local/jsgfTest"));
    // Only folders left empty go.
    new File("data/seriaCache").delete();
    new File("data/local").delete();
    new File("data").delete();
  }

  /**
   * Depth first, because a folder that still has entries cannot be deleted; listFiles returns null
   * for a plain file or a missing path, which ends the recursion.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  private static List<Slot> slots(Semantic semantic) {
    // Semantic exposes a Scala Seq, converted here to a Java list so it compares equal to
    // Arrays.asList.
    return JavaConverters.seqAsJavaListConverter(semantic.slots()).asJava();
  }

  @Test
  public void parsesActVersionSlotsAndTags() throws Exception {
    JSGFClient client = new JSGFClient();
    client.loadGrammar("/jsgf/music/");

    // After 请播放, 周杰伦 spans 3 to 6, 的 sits at 6 and 稻香 spans 7 to 9; the trailing 随机播放 adds two
    // slots, mode and order, with no offsets.
    Semantic semantic = client.parse("请播放周杰伦的稻香随机播放");

    assertEquals("play", semantic.act());
    assertEquals("1", semantic.version());
    assertEquals(Arrays.asList(new Slot("周杰伦", "singer", 3, 6), new Slot("稻香", "song", 7, 9),
        new Slot("random", "mode", -1, -1), new Slot("shuffle", "order", -1, -1)),
        slots(semantic));
  }

  @Test
  public void takesAlternativesAndSkipsOptionalParts() throws Exception {
    JSGFClient client = new JSGFClient();
    client.loadGrammar("/jsgf/music/");

    // With 帮我播放 in front, 王菲 spans 4 to 6 and 歌 spans 7 to 8.
    Semantic play = client.parse("帮我播放王菲的歌");
    assertEquals("play", play.act());
    assertEquals(Arrays.asList(new Slot("王菲", "singer", 4, 6), new Slot("歌", "song", 7, 8)),
        slots(play));

    // Surrounding spaces, a tab, the filler 嗯嗯 and upper-case STOP still give the stop act,
    // version 2, and no slots.
    Semantic stop = client.parse(" 嗯嗯STOP\t播放 ");
    assertEquals("stop", stop.act());
    assertEquals("2", stop.version());
    assertEquals(Collections.emptyList(), slots(stop));
  }

  @Test
  public void slotsInsideATaggedHelperRuleAreRead() throws Exception {
    JSGFClient client = new JSGFClient();
    client.loadGrammar("/jsgf/music/");

    // 收藏 fills 0 to 2, so 王菲 spans 2 to 4 and, after 的, 稻香 spans 5 to 7.
    Semantic like = client.parse("收藏王菲的稻香");
    assertEquals("like", like.act());
    assertEquals(Arrays.asList(new Slot("王菲", "singer", 2, 4), new Slot("稻香", "song", 5, 7)),
        slots(like));
  }

  @Test
  public void queryOutsideTheGrammarGivesNoAct() throws Exception {
    JSGFClient client = new JSGFClient();
    client.loadGrammar("/jsgf/music/");

    // A singer with no song, an unrelated query, and a full match with one extra character: each
    // fails as a whole, so a partial match gives no act, no version and no slots.
    for (String query : new String[] {"播放周杰伦", "今天天气怎么样", "播放周杰伦的稻香随机播放了"}) {
      Semantic semantic = client.parse(query);
      assertNull(query, semantic.act());
      assertNull(query, semantic.version());
      assertEquals(query, Collections.emptyList(), slots(semantic));
    }
  }

  @Test
  public void grammarIsReadBackFromTheCache() throws Exception {
    // Called directly, so the first load finds no cache and writes one.
    clean();
    new JSGFClient().loadGrammar("/jsgf/music/");
    // The first load leaves the main rule serialised in the cache folder.
    assertTrue(new File("data/seriaCache/jsgf/music/main").isFile());

    // A second client loads the same path once the cache file exists; its parse must match what
    // the grammar itself gives.
    JSGFClient cached = new JSGFClient();
    cached.loadGrammar("/jsgf/music/");

    Semantic semantic = cached.parse("播放王菲的稻香");
    assertEquals("play", semantic.act());
    assertEquals(Arrays.asList(new Slot("王菲", "singer", 2, 4), new Slot("稻香", "song", 5, 7)),
        slots(semantic));
  }

  @Test
  public void grammarIsReadFromADomainZip() throws Exception {
    // Packs the two grammar files into an in-memory zip stored under the name a domain zip would
    // have.
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      for (String name : new String[] {"main.gram", "slots.gram"}) {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = getClass().getResourceAsStream("/jsgf/music/" + name)) {
          in.transferTo(out);
        }
        out.closeEntry();
      }
    }
    // Only the ZIP path is answered with the in-memory zip; every other path still comes from the
    // class loader.
    EdgeUpdatedResourceLoader.setResourceProvider(path -> ZIP.equals(path)
        ? new ByteArrayInputStream(zip.toByteArray())
        : JSGFClientTest.class.getClassLoader().getResourceAsStream(path));
    try {
      // The loader gives the zip a folder URI, and the grammar is loaded from there with main as
      // the root rule file.
      URI folder = EdgeUpdatedResourceLoader.getResourceUri("", ZIP);
      JSGFClient client = new JSGFClient();
      client.loadGrammar(folder.toString(), "main", "");

      // music is counted as one unit: 周杰伦 spans 2 to 5, 的 sits at 5 and music spans 6 to 7, not
      // five characters.
      Semantic semantic = client.parse("播放周杰伦的music");
      assertEquals("play", semantic.act());
      assertEquals(Arrays.asList(new Slot("周杰伦", "singer", 2, 5),
          new Slot("music", "song", 6, 7)), slots(semantic));
    } finally {
      // Restores a class-loader provider so that later tests do not see the zip.
      EdgeUpdatedResourceLoader.setResourceProvider(
          path -> JSGFClientTest.class.getClassLoader().getResourceAsStream(path));
    }
  }

  @Test
  public void undefinedRuleReferenceFailsTheLoad() throws Exception {
    try {
      // The broken grammar refers to a rule that is not defined, so loading throws before any
      // parse; fail is reached only when nothing is thrown.
      new JSGFClient().loadGrammar("/jsgf/broken/");
      fail();
    } catch (GrammarException e) {
      // The message names the rule reference that could not be resolved.
      assertTrue(e.getMessage(), e.getMessage().contains("slot_singr"));
    }
  }
}
