package com.iflytek.msc;

/**
 * Stand-in for the speech SDK's Speex codec output holder (outside code): the decoder handle
 * that DecodeInit sets and the data that the last Decode produced.
 */
public class JniSpeexOut {
	public long handle;
	public byte[] speexdata;
}
