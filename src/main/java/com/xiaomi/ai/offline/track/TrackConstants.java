/*
 * Holds dotted string keys for timing points and result values of a speech exchange, grouped in
 * nested classes. TimeStamp and Result each have a Base group of unprefixed keys and scoped groups
 * Final, Offline and Online. Most scoped keys are the matching Base key with "final.", "offline."
 * or "online." in front, e.g. Base.ASR.RECV_FINAL "asr.recv.final" becomes Offline.ASR.RECV_FINAL
 * "offline.asr.recv.final". Grouping follows class nesting, not key text: Base.TTS.DIALOG_FINISH
 * and Base.REJECT.DIALOG_REJECT both start with "dialog.". Nested class names repeat across
 * groups, so references must be qualified, e.g. TimeStamp.Offline.ASR versus Result.Offline.ASR.
 */
package com.xiaomi.ai.offline.track;

public class TrackConstants {

    /**
     * Keys for points in time. Base holds unprefixed keys, and Final, Offline and Online hold
     * prefixed copies of many of them, so the same event can be recorded separately for each path.
     */
    public static class TimeStamp {

        /**
         * Some keys exist only in this group and have no prefixed copy in any scoped group:
         * Cancel.SPEECH_RECOGNIZER_CANCEL, ASR.DUPLEX_RECOGNIZE_STARTED, ASR.RECOGNIZE,
         * NLP.NLP_REQUEST and TTS.SPEECHSYNTHESIZER_SYNTHESIZE.
         */
        public static class Base {

            /**
             * This key starts with "speech." rather than with a stage word such as "asr." or
             * "nlp.", the way the other Base keys do.
             */
            public static class Cancel {

                public static final String SPEECH_RECOGNIZER_CANCEL = "speech.recognizer.cancel";
            }

            public static class ASR {

                public static final String DUPLEX_RECOGNIZE_STARTED = "asr.duplex.recognize.started";

                public static final String RECOGNIZE = "asr.recognize";

                public static final String RECV_FINAL = "asr.recv.final";

                public static final String RECV_FINAL_SPEAK_FINISH = "asr.recv.final.speak.finish";

                public static final String RECV_FIRST_PARTIAL = "asr.recv.first.partial";

                public static final String RECV_FIRST_TEXT = "asr.recv.first.text";

                public static final String RECV_SYSTEM_TRUNCATION_NOTIFICATION = "asr.recv.system.truncation.notification";

                public static final String SEND_FIRST_BINARY = "asr.send.first.binary";

                public static final String STOP_CAPTURE = "asr.recv.stop.catpure";

                public static final String STOP_REQUEST = "asr.stop.request";

                public static final String VAD_END = "asr.recv.vad.end";
            }

            public static class EOS {

                public static final String FINISH = "eos.finish";

                public static final String START = "eos.start";
            }

            public static class NLP {

                public static final String FINISH = "nlp.finish";

                public static final String NLP_REQUEST = "nlp.request";

                public static final String RECV_FINISHANSWER = "nlp.recv.finishanswer";

                public static final String RECV_SPEAK_STREAM = "nlp.recv.speak.stream";

                public static final String RECV_SPEAK_URL = "nlp.recv.speak.url";

                public static final String RECV_STARTANSWER = "nlp.recv.startanswer";

                public static final String SPEECHSYNTHESIZER_SPEAK = "nlp.speechsynthesizer.speak";

                public static final String START = "nlp.start";

                public static final String TIMEOUT = "nlp.timeout";
            }

            public static class REJECT {

                public static final String DIALOG_REJECT = "dialog.reject";

                public static final String FINISH = "reject.finish";

                /**
                 * The post stage keys put an underscore inside a dotted segment, as in
                 * "reject.post_start", so splitting on dots yields "reject" and "post_start".
                 */
                public static final String POST_FINISH = "reject.post_finish";

                public static final String POST_START = "reject.post_start";

                public static final String START = "reject.start";
            }

            /**
             * Constant names and values do not always match in wording:
             * SPEECHSYNTHESIZER_SYNTHESIZE maps to "tts.synthesize". Search by value when tracing
             * where a key is written.
             */
            public static class TTS {

                public static final String DIALOG_FINISH = "dialog.finish";

                public static final String RECV_FIRST_BINARY = "tts.recv.first.binary";

                public static final String RECV_SYNTHESIZER_FINISHSPEAKSTREAM = "tts.recv.synthesizer.finishspeakstream";

                public static final String SPEECHSYNTHESIZER_SYNTHESIZE = "tts.synthesize";

                public static final String START_PLAY_STREAM = "tts.start.play.stream";

                public static final String START_PLAY_URL = "tts.start.play.url";
            }
        }

        /**
         * Prefixed copies of only part of Base: there is no EOS or REJECT group here, and
         * Arbitrator appears only in this group.
         */
        public static class Final {

            /**
             * The ASR, NLP and TTS keys below start with this text, but each key is written out in
             * full and not built from this constant, so changing it alters no key.
             */
            private static final String PREFIX = "final.";

            /**
             * Unlike its sibling groups, these keys carry no "final." prefix and have no Base
             * counterpart.
             */
            public static class Arbitrator {

                public static final String FINISH = "arbitrator.finish";

                public static final String START = "arbitrator.start";
            }

            public static class ASR {

                public static final String RECV_FINAL = "final.asr.recv.final";

                public static final String RECV_FINAL_SPEAK_FINISH = "final.asr.recv.final.speak.finish";

                public static final String RECV_FIRST_PARTIAL = "final.asr.recv.first.partial";

                public static final String RECV_FIRST_TEXT = "final.asr.recv.first.text";

                /**
                 * This name drops the underscore between TRUNCATION and NOTIFICATION that Base.ASR
                 * uses, but the value is still "final." plus the Base value. Code moving between
                 * groups must use the differing name; Offline and Online spell it the same way.
                 */
                public static final String RECV_SYSTEM_TRUNCATIONNOTIFICATION = "final.asr.recv.system.truncation.notification";

                public static final String VAD_END = "final.asr.recv.vad.end";
            }

            public static class NLP {

                public static final String RECV_FINISHANSWER = "final.nlp.recv.finishanswer";

                public static final String RECV_SPEAK_STREAM = "final.nlp.recv.speak.stream";

                public static final String RECV_SPEAK_URL = "final.nlp.recv.speak.url";

                public static final String RECV_STARTANSWER = "final.nlp.recv.startanswer";
            }

            public static class TTS {

                public static final String DIALOG_FINISH = "final.dialog.finish";

                public static final String RECV_FIRST_BINARY = "final.tts.recv.first.binary";

                public static final String RECV_SYNTHESIZER_FINISHSPEAKSTREAM = "final.tts.recv.synthesizer.finishspeakstream";

                public static final String START_PLAY_STREAM = "final.tts.start.play.stream";

                public static final String START_PLAY_URL = "final.tts.start.play.url";
            }
        }

        /**
         * Mirrors every Base group except Cancel, and each value is "offline." plus the Base
         * value, e.g. REJECT.DIALOG_REJECT becomes "offline.dialog.reject".
         */
        public static class Offline {

            /**
             * Every key in Offline starts with this text, yet none is built from it, so editing it
             * changes no key.
             */
            private static final String PREFIX = "offline.";

            public static class ASR {

                public static final String RECV_FINAL = "offline.asr.recv.final";

                public static final String RECV_FINAL_SPEAK_FINISH = "offline.asr.recv.final.speak.finish";

                public static final String RECV_FIRST_PARTIAL = "offline.asr.recv.first.partial";

                public static final String RECV_FIRST_TEXT = "offline.asr.recv.first.text";

                public static final String RECV_SYSTEM_TRUNCATIONNOTIFICATION = "offline.asr.recv.system.truncation.notification";

                public static final String SEND_FIRST_BINARY = "offline.asr.send.first.binary";

                public static final String STOP_CAPTURE = "offline.asr.recv.stop.catpure";

                public static final String STOP_REQUEST = "offline.asr.stop.request";

                public static final String VAD_END = "offline.asr.recv.vad.end";
            }

            public static class EOS {

                public static final String FINISH = "offline.eos.finish";

                public static final String START = "offline.eos.start";
            }

            public static class NLP {

                public static final String FINISH = "offline.nlp.finish";

                public static final String RECV_FINISHANSWER = "offline.nlp.recv.finishanswer";

                public static final String RECV_SPEAK_STREAM = "offline.nlp.recv.speak.stream";

                public static final String RECV_SPEAK_URL = "offline.nlp.recv.speak.url";

                public static final String RECV_STARTANSWER = "offline.nlp.recv.startanswer";

                public static final String SPEECHSYNTHESIZER_SPEAK = "offline.nlp.speechsynthesizer.speak";

                public static final String START = "offline.nlp.start";

                public static final String TIMEOUT = "offline.nlp.timeout";
            }

            public static class REJECT {

                public static final String DIALOG_REJECT = "offline.dialog.reject";

                public static final String FINISH = "offline.reject.finish";

                public static final String POST_FINISH = "offline.reject.post_finish";

                public static final String POST_START = "offline.reject.post_start";

                public static final String START = "offline.reject.start";
            }

            public static class TTS {

                public static final String DIALOG_FINISH = "offline.dialog.finish";

                public static final String RECV_FIRST_BINARY = "offline.tts.recv.first.binary";

                public static final String RECV_SYNTHESIZER_FINISHSPEAKSTREAM = "offline.tts.recv.synthesizer.finishspeakstream";

                public static final String START_PLAY_STREAM = "offline.tts.start.play.stream";

                public static final String START_PLAY_URL = "offline.tts.start.play.url";
            }
        }

        /**
         * Built like Offline with "online." in front of the Base value, e.g. NLP.TIMEOUT becomes
         * "online.nlp.timeout".
         */
        public static class Online {

            private static final String PREFIX = "online.";

            /**
             * Same set as Offline.ASR except that there is no STOP_CAPTURE key.
             */
            public static class ASR {

                public static final String RECV_FINAL = "online.asr.recv.final";

                public static final String RECV_FINAL_SPEAK_FINISH = "online.asr.recv.final.speak.finish";

                public static final String RECV_FIRST_PARTIAL = "online.asr.recv.first.partial";

                public static final String RECV_FIRST_TEXT = "online.asr.recv.first.text";

                public static final String RECV_SYSTEM_TRUNCATIONNOTIFICATION = "online.asr.recv.system.truncation.notification";

                public static final String SEND_FIRST_BINARY = "online.asr.send.first.binary";

                public static final String STOP_REQUEST = "online.asr.stop.request";

                public static final String VAD_END = "online.asr.recv.vad.end";
            }

            public static class EOS {

                public static final String FINISH = "online.eos.finish";

                public static final String START = "online.eos.start";
            }

            public static class NLP {

                public static final String FINISH = "online.nlp.finish";

                public static final String RECV_FINISHANSWER = "online.nlp.recv.finishanswer";

                public static final String RECV_SPEAK_STREAM = "online.nlp.recv.speak.stream";

                public static final String RECV_SPEAK_URL = "online.nlp.recv.speak.url";

                public static final String RECV_STARTANSWER = "online.nlp.recv.startanswer";

                public static final String SPEECHSYNTHESIZER_SPEAK = "online.nlp.speechsynthesizer.speak";

                public static final String START = "online.nlp.start";

                public static final String TIMEOUT = "online.nlp.timeout";
            }

            public static class REJECT {

                public static final String DIALOG_REJECT = "online.dialog.reject";

                public static final String FINISH = "online.reject.finish";

                public static final String POST_FINISH = "online.reject.post_finish";

                public static final String POST_START = "online.reject.post_start";

                public static final String START = "online.reject.start";
            }

            public static class TTS {

                public static final String DIALOG_FINISH = "online.dialog.finish";

                public static final String RECV_FIRST_BINARY = "online.tts.recv.first.binary";

                public static final String RECV_SYNTHESIZER_FINISHSPEAKSTREAM = "online.tts.recv.synthesizer.finishspeakstream";

                public static final String START_PLAY_STREAM = "online.tts.start.play.stream";

                public static final String START_PLAY_URL = "online.tts.start.play.url";
            }
        }
    }

    /**
     * Keys for recorded outcomes rather than times, nested like TimeStamp into Base plus Final,
     * Offline and Online groups. Here the scoped groups are small, and some of their keys have no
     * Base counterpart.
     */
    public static class Result {

        public static class Base {

            public static class ASR {

                public static final String FINAL = "asr.final";

                /**
                 * This value is also the leading text of the seven STOP_MODE_* keys below, e.g.
                 * "asr.stop.mode" plus ".vad" gives STOP_MODE_VAD. A prefix match on STOP_MODE
                 * therefore hits all eight keys, while STOP_RESULT does not match.
                 */
                public static final String STOP_MODE = "asr.stop.mode";

                public static final String STOP_MODE_ONLINE = "asr.stop.mode.online";

                public static final String STOP_MODE_SILENCE = "asr.stop.mode.silence";

                public static final String STOP_MODE_TEXT_CHANGE = "asr.stop.mode.text.change";

                public static final String STOP_MODE_TIMEOUT_EMPTY = "asr.stop.mode.timeout.empty";

                public static final String STOP_MODE_TIMEOUT_OTHERS = "asr.stop.mode.timeout.others";

                public static final String STOP_MODE_TIMEOUT_VAD = "asr.stop.mode.timeout.vad";

                public static final String STOP_MODE_VAD = "asr.stop.mode.vad";

                public static final String STOP_RESULT = "asr.stop.result";
            }

            public static class NLP {

                /**
                 * Final.NLP.CHANNEL is "final." plus this value.
                 */
                public static final String CHANNEL = "nlp.channel";
            }
        }

        /**
         * Only NLP.CHANNEL mirrors a Base key; the TTS keys exist only in this group.
         */
        public static class Final {

            private static final String PREFIX = "final.";

            public static class NLP {

                public static final String CHANNEL = "final.nlp.channel";
            }

            public static class TTS {

                public static final String SPEAKER = "final.tts.speaker";

                public static final String TYPE = "final.tts.type";

                public static final String VENDOR = "final.tts.vendor";
            }
        }

        /**
         * ASR.FINAL is "offline." plus Base.ASR.FINAL, while NLP.PRIORITY has no Base or Online
         * counterpart.
         */
        public static class Offline {

            private static final String PREFIX = "offline.";

            public static class ASR {

                public static final String FINAL = "offline.asr.final";
            }

            public static class NLP {

                public static final String PRIORITY = "offline.nlp.priority";
            }
        }

        /**
         * Holds only the online copy of Base.ASR.FINAL, which pairs with Offline.ASR.FINAL so that
         * the two results get separate keys.
         */
        public static class Online {

            private static final String PREFIX = "online.";

            public static class ASR {

                public static final String FINAL = "online.asr.final";
            }
        }
    }
}
