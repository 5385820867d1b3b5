/*
 * Shared by the stand-ins for the native TTS library (libtts-offline) and the native ASR library
 * (libmi_asr): the plain "speech" code that the TTS stand-in writes and the ASR stand-in reads.
 * 16 kHz, 16-bit little-endian mono PCM. Each UTF-8 byte of the text is sent as 8 tones of
 * SYMBOL samples, most significant bit first: a cosine at FREQ_ZERO for a 0 bit, FREQ_ONE for a 1.
 * An utterance starts at the first sample louder than AMPLITUDE / 2 (a cosine starts at its peak)
 * and ends at the first byte whose first tone is silent.
 */
#ifndef SPEECH_CODE_H
#define SPEECH_CODE_H

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE 16000
#define SYMBOL 160
#define FREQ_ZERO 1000.0
#define FREQ_ONE 2000.0
#define AMPLITUDE 8000.0
#define SILENCE_SAMPLES 1600

/* Writes the tones of one byte into out (8 * SYMBOL samples). */
static inline void speech_encode_byte(unsigned char byte, short *out) {
    for (int bit = 0; bit < 8; bit++) {
        double freq = ((byte >> (7 - bit)) & 1) ? FREQ_ONE : FREQ_ZERO;
        for (int i = 0; i < SYMBOL; i++) {
            out[bit * SYMBOL + i] = (short) (AMPLITUDE * cos(2.0 * M_PI * freq * i / SAMPLE_RATE));
        }
    }
}

/* Energy of a tone of freq in one symbol. */
static inline double speech_tone_energy(const short *in, double freq) {
    double re = 0, im = 0;
    for (int i = 0; i < SYMBOL; i++) {
        double phase = 2.0 * M_PI * freq * i / SAMPLE_RATE;
        re += in[i] * cos(phase);
        im += in[i] * sin(phase);
    }
    return re * re + im * im;
}

static inline int speech_is_silent(const short *in) {
    double sum = 0;
    for (int i = 0; i < SYMBOL; i++) {
        sum += fabs((double) in[i]);
    }
    return sum / SYMBOL < AMPLITUDE / 8;
}

/*
 * Decodes the utterances in count samples into out (at most cap bytes), returns the number of
 * bytes written; *ended is set when the last utterance is followed by silence. Only whole UTF-8
 * characters are kept, so a partial read never ends in half a character.
 */
static inline size_t speech_decode(const short *in, size_t count, unsigned char *out, size_t cap, int *ended) {
    size_t pos = 0, len = 0;
    *ended = 0;
    while (pos < count) {
        while (pos < count && abs(in[pos]) <= AMPLITUDE / 2) {
            pos++;
        }
        if (pos >= count) {
            break;
        }
        if (len > 0 && len < cap) {
            out[len++] = ' ';
        }
        *ended = 0;
        while (pos + 8 * SYMBOL <= count && len < cap) {
            if (speech_is_silent(in + pos)) {
                *ended = 1;
                break;
            }
            unsigned char byte = 0;
            for (int bit = 0; bit < 8; bit++) {
                const short *symbol = in + pos + bit * SYMBOL;
                byte = (unsigned char) ((byte << 1)
                        | (speech_tone_energy(symbol, FREQ_ONE) > speech_tone_energy(symbol, FREQ_ZERO)));
            }
            out[len++] = byte;
            pos += 8 * SYMBOL;
        }
        if (!*ended) {
            if (pos + SYMBOL <= count && speech_is_silent(in + pos)) {
                *ended = 1;
            } else {
                break;
            }
        }
    }
    /* drop a trailing incomplete UTF-8 character */
    size_t start = len;
    while (start > 0 && (out[start - 1] & 0xC0) == 0x80) {
        start--;
    }
    if (start > 0 && (out[start - 1] & 0x80)) {
        unsigned char lead = out[start - 1];
        size_t need = (lead & 0xE0) == 0xC0 ? 2 : (lead & 0xF0) == 0xE0 ? 3 : 4;
        if (len - (start - 1) < need) {
            len = start - 1;
        }
    }
    while (len > 0 && out[len - 1] == ' ') {
        len--;
    }
    return len;
}

#endif
