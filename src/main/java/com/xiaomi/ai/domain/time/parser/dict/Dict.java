/*
 * Builds a character trie from a tab-separated dictionary stream and uses it to find dictionary
 * entries inside text. Each valid line becomes one Word, and its phrase, normalized value and
 * every synonym are inserted into the trie. The shared EOF node marks where an entry ends, and
 * wordMap maps each inserted string back to its Word objects. The constructor does all the
 * loading, so extract can be called right after it, and releaseTree tears both structures down.
 */
package com.xiaomi.ai.domain.time.parser.dict;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  地域词词典解析类，将词典文件通过 dictionary tree 的方式组装成 map, 方便提取字符串中实体
 */
public class Dict {
    /**
     * Trie node holding one character as a String; the root holds the empty string. children and
     * childrenMap always hold the same nodes: the set is used for membership tests such as the EOF
     * check, and the map for lookup by character.
     */
    public static class TreeNode<T> {
        public T value;
        TreeNode parent;
        Set<TreeNode> children;
        Map<T, TreeNode<T>> childrenMap;

        TreeNode(T value) {
            this.value = value;
            this.children = new HashSet<>();
            this.childrenMap = new HashMap<>();
            this.parent = null;
        }

        void addChild(TreeNode<T> child) {
            child.parent = this;
            this.children.add(child);
            this.childrenMap.put(child.value, child);
        }

        void del() {
            del(this);
        }

        /**
         * Clears the node's value and recursively empties its children set and map; every overload
         * returns null and callers ignore it. A child is reached once through the set and again
         * through the map, but by the second visit its collections are already empty, so the
         * recursion stops there.
         */
        TreeNode<T> del(TreeNode<T> targetNode) {
            if(targetNode != null) {
                Set<TreeNode> children = targetNode.children;
                Map<T, TreeNode<T>> childrenMap = targetNode.childrenMap;

                if(children != null || childrenMap != null || targetNode.value != null || targetNode.parent != null) {
                    targetNode.value = null;
                    del(children);
                    del(childrenMap);
                }

            }
            return null;
        }

        Set<TreeNode> del(Set<TreeNode> children) {

            if(children == null || children.size() == 0)
                return null;

            // A fresh iterator is taken on each pass because removing from the set would
            // invalidate an existing one; the loop ends once the set is empty.
            while(children.iterator().hasNext())  {
                TreeNode<T> t = children.iterator().next();
                children.remove(t);
                del(t);
            }

            return null;

        }

        Map<T, TreeNode<T>> del(Map<T, TreeNode<T>> childrenMap) {
            if(childrenMap == null || childrenMap.size() <= 0) {
                return null;
            }
            Set<T> keys = childrenMap.keySet();
            while(keys.iterator().hasNext()) {
                T key = keys.iterator().next();
                TreeNode<T> value = childrenMap.get(key);
                childrenMap.remove(key);
                del(value);
            }

            return null;

        }
    }

    /**
     * 词典名称
     */
    private String name;

    private TreeNode<String> dictTree;
    /**
     * Shared by every Dict instance and added as a child wherever an entry ends. Its key "$EOF" is
     * longer than one character, so a one-character lookup in childrenMap never walks into it.
     */
    private static final TreeNode<String> EOF = new TreeNode<>("$EOF");

    /**
     * Keyed by every inserted string, so a match on a synonym or normalized value still returns
     * the full entry.
     */
    private Map<String, List<Word>> wordMap;
    private int size;
    private static final Logger LOGGER = LoggerFactory.getLogger(Dict.class);

    /**
     * One match: startIndex and endIndex are char positions with endIndex inclusive, and words are
     * the entries behind token.
     */
    public static class Slot {
        public int startIndex;
        public int endIndex;
        public String token;
        public List<Word> words;

        public Slot(int startIndex, int endIndex, String token, List<Word> words) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.token = token;
            this.words = words;
        }
    }

    public Dict(String name, InputStream dictStream) throws IOException {
        this.name = name;
        this.wordMap = new HashMap<>();

        this.dictTree = new TreeNode<String>("");

        buildDictTree(dictStream);
    }

    /**
     * 将词条转成 token 组装成树
     */
    protected void addTokenToTree(String token, Word word) {

        // Follows the longest prefix of token already in the trie, then creates one node per
        // remaining character; with "北京" present, adding "北京市" walks 北 and 京 and creates only 市.
        char[] chars = token.toCharArray();
        int idx = 0;
        TreeNode<String> curNode = dictTree;

        while(idx < chars.length) {
            if(curNode != null && curNode.childrenMap.containsKey(String.valueOf(chars[idx]))) {
                curNode = curNode.childrenMap.get(String.valueOf(chars[idx]));
                ++idx;
            } else {
                break;
            }
        }

        if(curNode == null) {
            return;
        }

        while(idx < chars.length) {
            String t = String.valueOf(chars[idx]);
            TreeNode<String> child = new TreeNode<>(t);
            curNode.addChild(child);
            curNode = child;
            ++idx;
        }
        curNode.addChild(EOF);

        if(!wordMap.containsKey(token)) {
            wordMap.put(token, new ArrayList<Word>());
        }

        // Word has no equals of its own, so this skips only the same Word object, as when a line's
        // phrase also appears as its value or as a synonym.
        if(!wordMap.get(token).contains(word)) {
            wordMap.get(token).add(word);
        }
    }

    /**
     * 读取词典，将每个词条建树
     * @throws IOException
     */
    protected void buildDictTree(InputStream dictStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(dictStream, StandardCharsets.UTF_8));

        String line;
        while((line = br.readLine()) != null) {
            // String.split drops trailing empty fields, so a line whose extra field is empty
            // yields fewer than four items and is skipped.
            String[] items = line.split("\t");

            if(items.length == 4) { //词典结构是短语、同义词、归一值、附加信息，用\t分割
                String token = items[0];
                String[] syns = items[1].split(";");
                String value = items[2];    //归一词
                String extra = items[3];

                Word word = new Word(token, value, Arrays.asList(syns), extra);

                addTokenToTree(token, word);    //添加短语本身
                addTokenToTree(value, word);    //添加归一词
                for(String syn: syns) {
                    addTokenToTree(syn, word);  //添加每一个同义词
                }

            }
        }

        br.close();
    }

    /**
     * 在文本中抽取地域词中包含的词条实体
     */
    public List<Slot> extract(String text) {
        // Greedy walk from each start position. The longest entry ending on the way is reported,
        // so an entry followed by the start of a longer one is still found. After releaseTree the
        // root is null, so this returns an empty list.
        char[] chars = text.toCharArray();
        ArrayList<Slot> result = new ArrayList<>();

        int idx = 0;

        while(idx < chars.length) {

            int begin = idx;
            int end = begin;
            StringBuilder tokenBuilder = new StringBuilder();
            TreeNode<String> curNode = dictTree;

            //在树中找出文本中所有的完整词条
            while(idx < chars.length) {
                if(curNode != null && curNode.childrenMap.containsKey(String.valueOf(chars[idx]))) {
                    curNode = curNode.childrenMap.get(String.valueOf(chars[idx]));
                    ++idx;
                    String t = curNode.value;
                    tokenBuilder.append(t);
                    // With entries 北 and 北京 and text 北京 from begin 0, end is set to 1 and then to
                    // 2.
                    if(curNode.children.contains(EOF)) {
                        end = idx;
                    }
                } else {
                    break;
                }
            }

            // Each node contributes exactly one character, so the entry is the first end - begin
            // characters walked. The root is never checked, so the EOF it gets when an empty
            // synonym or value is loaded gives no match.
            String token = tokenBuilder.substring(0, end - begin);

            if(!token.isEmpty()) {
                // The next search starts past the entry, so matches never overlap.
                idx = end;
                // Worked example: for text "去北京玩" with entry "北京", the walk fails at 0. From 1 it
                // passes 北 and 京 with end 3 and stops at 玩, giving Slot(1, 2, "北京"), and the scan
                // resumes at 3.
                result.add(new Slot(idx - token.length(), idx - 1, token, wordMap.getOrDefault(token, null)));
            } else {
                idx = begin + 1;    //未匹配到完整词条时从下一个字符重新开始
            }
        }

        return result;
    }

    /**
     * Afterwards addTokenToTree adds nothing, and a second call fails with a NullPointerException
     * because dictTree is already null.
     */
    public void releaseTree() {
        dictTree.del();
        dictTree = null;
        wordMap = null;
    }

}
