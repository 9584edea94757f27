// Stand-in for the cloud speech SDK's pushed audio stream (its service can't be reached here): the type only.
package com.microsoft.cognitiveservices.speech.audio;

public class PushAudioInputStream {
}
