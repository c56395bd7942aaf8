/*
 * Listens to frequencies reported by a Decoder through the IThinkpadDecoderCallback methods and
 * assembles them into frames in decoded, with each start code beginning a new frame. The second
 * value of a frame picks its kind: a code frame ends at 7 values and a serial frame ends at 19.
 * The last value of a frame is a checksum, and a valid result goes to the host activity's listener
 * on the UI thread before decoding stops. The decoder is created in startDecoder and nulled in
 * stopDecoder, and the pause, destroy and detach callbacks all stop it. A noise warning restarts
 * it in VOICE_COMM mode.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.Thinkpad.IThinkpadDecoderCallback;
import com.lenovo.diagnostics.Thinkpad.ThinkpadDecoder;
import com.lenovo.diagnostics.mobile.Decoder;
import com.lenovo.diagnostics.models.FrequencyValue;
import com.lenovo.diagnostics.models.MobileCodes;

import java.util.ArrayList;

public class MobileCodeFragment extends Fragment implements IThinkpadDecoderCallback {

	/**
	 * Stays None until the second value of a frame arrives; Code or Serial then fixes the frame
	 * length checked in onFrequency.
	 */
	enum Mode {Serial,Code,None}

	private OnFragmentInteractionListener mListener;
	/**
	 * Values of the current frame, start code excluded; cleared on a start code, a non-positive
	 * frequency, and every start or stop.
	 */
	private ArrayList<FrequencyValue> decoded = new ArrayList<>();
	private Decoder decoder;
	private Mode decodeMode = Mode.None;
	private int recordMode = ThinkpadDecoder.VOICE_REC;
	private ProgressBar progress;
	private Button cancelButton;
	/**
	 * Set only by newInstance; when true, decoding begins as soon as the view is built.
	 */
	private boolean initStart;

	public MobileCodeFragment() {
	}

	public static MobileCodeFragment newInstance(boolean initStart) {
		MobileCodeFragment fragment = new MobileCodeFragment();
		fragment.initStart = initStart;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Decoder.load(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mobile_code, container, false);
		Button acqButton = v.findViewById(R.id.acqButton);
		cancelButton = v.findViewById(R.id.cancelButton);
		progress = v.findViewById(R.id.progressBar);
		// Must come after progress and cancelButton are assigned, because startDecoder updates
		// both.
		if(initStart) {
			startDecoder();
		}
		acqButton.setOnClickListener(view -> startDecoder());
		// One button does two jobs: it stops a running decoder, and when none is running it leaves
		// the screen.
		cancelButton.setOnClickListener(view -> {
			if(decoder!=null) {
				stopDecoder();
			} else {
				getActivity().onBackPressed();
			}
		});
		return v;
	}

	/**
	 * Buffer and mode are reset before starting so no half-read frame carries over. recordMode
	 * keeps its last value, so after a noise switch later starts also use VOICE_COMM.
	 */
	private void startDecoder() {
		// An existing decoder is reused and only restarted, so a second tap on the acquire button
		// does not create a second one.
		if(decoder==null) {
			decoder = new Decoder(this);
		}
		decodeMode = Mode.None;
		decoded.clear();
		decoder.start(recordMode);
		progress.setVisibility(View.VISIBLE);
		cancelButton.setText(getResources().getString(R.string.stop));
	}
	/**
	 * Can run more than once; with no decoder it only clears the buffer and resets the progress
	 * bar and button label.
	 */
	private void stopDecoder() {
		if (decoder != null) {
			decoder.stop();
			decodeMode = Mode.None;
			decoder = null;
		}
		decoded.clear();
		progress.setVisibility(View.INVISIBLE);
		cancelButton.setText(getResources().getString(R.string.cancel));
	}
	@Override
	public void onNoiseWarning() {
		// This runs on the decoder thread, and the UI thread may stop and null the decoder or
		// detach the fragment at any time, so each is read once.
		Decoder current = decoder;
		Activity activity = getActivity();
		// too much noise in VOICE_REC: restart the decoder in VOICE_COMM
		if(current != null && activity != null && current.getMode()==ThinkpadDecoder.VOICE_REC) {
			activity.runOnUiThread(() -> {
				// Checked again on the UI thread, because stopDecoder may have nulled the decoder
				// between posting and running.
				if (decoder != null) {
					decoder.stop();
					decoded.clear();
					decodeMode = Mode.None;
					recordMode = ThinkpadDecoder.VOICE_COMM;
					decoder = new Decoder(this);
					decoder.start(recordMode);
				}
			});

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		// Stops decoding before mListener is cleared, so no later frame reaches a detached host.
		stopDecoder();
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause() {
		stopDecoder();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stopDecoder();
		super.onDestroy();
	}

	/**
	 * Example code frame: start code, then 0x01 as the second value, so Mode.Code is set; at the
	 * seventh value getCode checks the checksum and reports the result. A serial frame instead has
	 * 0x02 second and completes at 19 values.
	 */
	@Override
	public void onFrequency(int frequency) {
		if(frequency>0) {
			if (MobileCodes.isStartCode(frequency)) {
				decoded.clear();
			} else {
				FrequencyValue fValue = MobileCodes.getCode(frequency);
				if (fValue != null) {
					decoded.add(fValue);
					switch (decodeMode) {
					case None:
						// If the second value is neither 0x01 nor 0x02, the mode stays None and
						// values pile up until the next start code or a non-positive frequency.
						if (decoded.size() == 2) {
							if (decoded.get(1).getValue() == 0x01) {
								decodeMode = Mode.Code;

							} else if (decoded.get(1).getValue() == 0x02) {
								decodeMode = Mode.Serial;
							}
						}
						break;
					case Serial:
						if (decoded.size() == 19) {
							String sNo = getSerial();
							if (sNo != null) {
								getActivity().runOnUiThread(() -> mListener.onSerialFound(sNo));
							} else {
								// A failed checksum only shows a message; the decoder is stopped
								// either way below.
								Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.fail_serial), Snackbar.LENGTH_LONG)
										.setAction("Action", null).show();
							}
							getActivity().runOnUiThread(() -> stopDecoder());
						}
						break;
					case Code:
						if (decoded.size() == 7) {
							String code = getCode();
							if (code != null) {
								System.out.println("Code: " + code);
								getActivity().runOnUiThread(() -> mListener.onCodeFound(code));
							}
							getActivity().runOnUiThread(() -> stopDecoder());
						} else {
							// While a code frame is incomplete, each value's text is joined and
							// sent to updateCode as live progress.
							StringBuilder builder = new StringBuilder();
							for(FrequencyValue fv : decoded) {
								builder.append(fv.toString());
							}
							getActivity().runOnUiThread(() -> mListener.updateCode(builder.toString()));
						}
						break;
					}
				}
			}
		} else {
			// A non-positive frequency drops the partial frame and blanks the shown code with
			// updateCode(null).
			decoded.clear();
			getActivity().runOnUiThread(() -> mListener.updateCode(null));
		}
		System.out.println("fqz: "+frequency);
	}

	/**
	 * Removes the last value as the checksum, leaving 18 values; pairs from index 2 form one char
	 * each, high nibble first. For example 3 and 5 give (3<<4)+5 = 0x35, and indices 2..17 yield 8
	 * chars.
	 */
	private String getSerial() {
		FrequencyValue cValue = decoded.remove(decoded.size() - 1);
		if (checkSum(cValue.getValue())) {
			StringBuilder serial = new StringBuilder();
			for (int f = 2; f < decoded.size(); f += 2) {
				char c = (char) ((decoded.get(f).getValue() << 4) + decoded.get(f+1).getValue());
				serial.append(c);
			}
			return (serial.toString());
		}
		return null;
	}
	/**
	 * The checksum is removed first, so the remaining 6 values, the header values included, are
	 * joined into the code text.
	 */
	private String getCode() {
		FrequencyValue cValue = decoded.remove(decoded.size() - 1);
		if (checkSum(cValue.getValue())) {
			StringBuilder code = new StringBuilder();
			for (FrequencyValue fv : decoded) {
				code.append(fv.toString());
			}
			return (code.toString());
		}
		return null;
	}

	/**
	 * Callers must remove the checksum value first. The header values count toward the sum, so
	 * values 1,1,5,9 sum to 16 and match a checksum of 0.
	 */
	private boolean checkSum(int checkSum) {
		int sum = 0;
		for(FrequencyValue f: decoded) {
			sum += f.getValue();
		}
		return (sum%16==checkSum);
	}


	/**
	 * The host activity must implement this, as onAttach enforces; updateSerial is never called
	 * from this class.
	 */
	public interface OnFragmentInteractionListener {
		void onCodeFound(String code);
		void onSerialFound(String serialNo);
		void updateCode(String code);
		void updateSerial(String serialNo);
	}
}
