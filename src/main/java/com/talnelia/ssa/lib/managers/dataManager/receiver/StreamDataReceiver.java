/*
 * Splits a raw byte stream from a device into messages and forwards each to an IStreamDataManager.
 * Outside a stream command, messages are CR LF-terminated lines with the CR LF stripped. For a
 * stream command, the first non-empty line other than "complete" switches to a binary phase of
 * fixed two-byte frames, and an FF FF frame ends that phase. onSendRequest is meant to be called
 * before each request to reset the buffer and choose the mode.
 */
package com.talnelia.ssa.lib.managers.dataManager.receiver;

import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;

public class StreamDataReceiver {
	private IStreamDataManager _streamDataManager;
	private int _messageIndex;

	/**
	 * Holds the message being built; _messageIndex is the index of its last byte, or -1 when it is
	 * empty.
	 */
	private byte[] _message;
	/**
	 * These flags are volatile so values written by onSendRequest are seen by the thread running
	 * receive.
	 */
	private volatile boolean _streamCommand;
	private volatile boolean _streamStarted;
	private volatile boolean _response;

	public StreamDataReceiver(IStreamDataManager streamDataManager) {
		_streamDataManager = streamDataManager;

		_message = new byte[8192];
		_messageIndex = -1;

		_streamCommand = false;
		_streamStarted = false;
		_response = false;
	}

	public void receive(byte[] buffer, int bytes) {
		for (int i = 0; i < bytes; i++) {
			byte charData = buffer[i];
			addCharToMessage(charData);
			if(_streamCommand) {
				// In the binary phase every two bytes form one frame. FF FF leaves the phase, 00
				// 00 is forwarded as "l", and any other frame is forwarded as is.
				if(_response) {
					boolean messageComplete = isBinaryStreamMessageComplete();
					if (messageComplete) {
						byte[] message = getBinaryStreamResponse();
						boolean responseBreak = isResponseBreak(message);
						if (responseBreak) {
							_response = false;
						} else {
							boolean levelUpMessage = isLevelUpMessage(message);
							if (levelUpMessage) {
								sendLevelUpMessageToStreamDataManager();
							} else {
								sendMessageToStreamDataManager(message);
							}
						}
						clearMessageArray();
					}
				} else {
					boolean messageComplete = getMessageComplete();
					if (messageComplete) {
						byte[] message = getMessage();
						if (message.length > 0) {
							sendMessageToStreamDataManager(message);
							String readMessage = new String(message, 0, message.length);
							// Only the first line after a request can start the binary phase.
							// _streamStarted keeps later lines, including those after an FF FF
							// break, in line mode until the next onSendRequest.
							if(!_streamStarted && !readMessage.contentEquals("complete")) {
								_response = true;
								_streamStarted = true;
							}
						}

						clearMessageArray();
					}
				}
			} else {
				boolean messageComplete = getMessageComplete();
				if (messageComplete) {
					byte[] message = getMessage();
					if (message.length > 0) {
						sendMessageToStreamDataManager(message);
					}

					clearMessageArray();
				}
			}
		}
	}

	private void addCharToMessage(byte charData) {
		// The index stops at length - 2, so at most 8191 bytes are kept. For an overlong line the
		// last two slots keep the newest bytes so the CR LF end is still found.
		if (_messageIndex >= -1 && _messageIndex < _message.length - 2) {
			_messageIndex++;
			_message[_messageIndex] = charData;
		} else if (_messageIndex >= 1) {
			_message[_messageIndex - 1] = _message[_messageIndex];
			_message[_messageIndex] = charData;
		}
	}

	private boolean getMessageComplete() {
		// message ends with CR LF
		if (_messageIndex >= 1
				&& _message[_messageIndex - 1] == 13
				&& _message[_messageIndex] == 10) {
			return true;
		}

		return false;
	}

	private void clearMessageArray() {
		// Zeroes only the slots in use, from 0 to _messageIndex, before the index goes back to -1.
		for (int j = 0; j < _message.length && j < _messageIndex + 1; j++) {
			_message[j] = 0;
		}

		_messageIndex = -1;
	}

	private byte[] getMessage() {
		// Drops the CR LF. For "OK\r\n" the index is 3, so 2 bytes are copied, giving "OK". For a
		// bare CR LF the length is 0, and receive skips it.
		byte[] message = new byte[_messageIndex - 1];
		System.arraycopy(_message, 0, message, 0, message.length);
		return message;
	}

	private void sendMessageToStreamDataManager(byte[] message) {
		if(_streamDataManager != null) {
			_streamDataManager.processDeviceResponse(message);
		}
	}

	private void sendLevelUpMessageToStreamDataManager() {
		if(_streamDataManager != null) {
			_streamDataManager.processDeviceResponse("l".getBytes());
		}
	}

	private boolean isBinaryStreamMessageComplete() {
		// True once two bytes are held, at indexes 0 and 1.
		return _messageIndex == 1;
	}

	private byte[] getBinaryStreamResponse() {
		byte[] result = new byte[_messageIndex + 1];
		System.arraycopy(_message, 0, result, 0, result.length);
		return result;
	}

	private boolean isLevelUpMessage(byte[] message){
		return (message.length == 2 && message[0] == 0x00 && message[1] == 0x00); //level up message
	}

	private boolean isResponseBreak(byte[] message){
		return (message.length == 2 && message[0] == (byte)0xFF && message[1] == (byte)0xFF); //response break
	}

	public void onSendRequest(boolean streamCommand){
		clearMessageArray();
		_response = false;
		_streamStarted = false;
		_streamCommand = streamCommand;
	}
}
