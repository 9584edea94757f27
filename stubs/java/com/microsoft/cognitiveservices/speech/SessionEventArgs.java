// Stand-in for the cloud speech SDK's session event (its service can't be reached here): carries nothing.
package com.microsoft.cognitiveservices.speech;

public class SessionEventArgs {
}
