/*
 * Lets one object stand in for many unrelated callback interfaces, such as decoder, encoder,
 * camera, player, task and export hooks, by wrapping a single target and an int kind. Each
 * interface method casts the target to the type it needs and forwards to it. Only the method
 * matching the target's real type may be called on a given instance. invoke is the one method that
 * switches on kind, and the two extra constructors fix kind at 9 and 17 for its branches.
 * isDecoderSupported holds the real logic: it matches codec MIME types and profile levels and
 * returns 1 or 0.
 */
package app.callbacks;

import android.media.MediaCodecInfo;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.r0_2;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pedro.encoder.Frame;
import com.pedro.encoder.input.audio.GetMicrophoneData;
import com.pedro.encoder.input.decoder.AudioDecoderInterface;
import com.pedro.encoder.input.decoder.VideoDecoderInterface;
import com.pedro.encoder.input.sources.audio.AudioFileSource;
import com.pedro.encoder.input.sources.video.VideoFileSource;
import com.pedro.library.base.Camera2Base;
import com.pedro.library.base.OnlyAudioBase;
import com.pedro.library.base.StreamBase;
import com.pedro.library.base.recording.RecordController;
import com.pedro.library.util.BitrateAdapter;
import com.pedro.library.util.SensorRotationManager;
import com.pedro.library.view.GlStreamInterface;

import j3.ManifestParams;
import j3.ExportSession;
import j3.ResultConsumer;
import j3.ResultData;
import j3.TaskHolder;

import java.io.File;

import n1.CharSequenceCallback;
import n1.Format;
import n1.PlaybackState;
import n1.PlayerEvent;
import n1.PlayerSource;

import p8.g0_2;

import u1.Subscriber;
import u1.WorkerState;

import v5.ImmutableList;
import v5.ImmutableListBuilder;
import v5.TrackSelections;

public final class MultiTypeListener implements TrackSelectionFactory, OnSuccessListener, BitrateAdapter.Listener,
		AudioDecoderInterface, VideoDecoderInterface, GetMicrophoneData, RecordController.RequestKeyFrame,
		SensorRotationManager.RotationChangedListener, c2.Invoker, q1.Dispatchable, q1.Cancelable, Subscriber,
		u5.Invokable, y1.Observer {
	// selects which behaviour invoke() runs for the captured target
	public final int kind;
	/**
	 * Its runtime type must match the interface method being called, or that method's cast throws
	 * ClassCastException.
	 */
	public final Object target;

	public MultiTypeListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override // u1.Subscriber
	public final void dispatchEvent(CharSequenceCallback event) {
		// Runs the event on the worker's executor rather than on the calling thread, wrapped in a
		// TaskRunnable tagged 23.
		TaskHolder taskHolder = ((WorkerState) this.target).worker;
		taskHolder.executor.execute(new app.tasks.TaskRunnable(taskHolder, 23, event));
	}

	@Override
	public final void accept(Object t1) {
		((ResultConsumer) this.target).consume((ResultData) t1);
	}

	@Override
	public final Object apply(Object obj) {
		u2.j_2 owner = (u2.j_2) this.target;
		u2.q_2 result = (u2.q_2) obj;
		// Calling getClass throws NullPointerException when target is null, so a null owner fails
		// here. Otherwise the argument is returned unchanged.
		owner.getClass();
		return result;
	}

	@Override
	public final int isDecoderSupported(Object obj) {
		n1.CodecConfig config = (n1.CodecConfig) this.target;
		y1.CodecInfo info = (y1.CodecInfo) obj;
		String mimeType = info.mimeType;
		// A codec is rejected with 0 unless its MIME type equals the config's MIME type or the
		// fallback MIME type derived from the config.
		if (!mimeType.equals(config.mimeType) && !mimeType.equals(y1.CodecHelper.getFallbackMime(config))) {
			return 0;
		}
		MediaCodecInfo.CodecCapabilities capabilities = info.capabilities;
		Pair profileAndLevel = y1.CodecHelper.getProfileLevelPair(config);
		// With no profile and level pair, no profile check is made and the method returns 1 at the
		// end.
		if (profileAndLevel != null) {
			int profile = (Integer) profileAndLevel.first;
			((Integer) profileAndLevel.second).intValue();
			boolean isDolbyVision = "video/dolby-vision".equals(config.mimeType);
			int level = 8;
			// For a dolby-vision config, the profile to match is replaced by 8 for an avc codec
			// and 2 for an hevc codec. The level starts at 8.
			if (isDolbyVision) {
				if ("video/avc".equals(mimeType)) {
					profile = 8;
				} else if ("video/hevc".equals(mimeType)) {
					profile = 2;
				}
			}
			// Only video codecs, or profile 42, go through the profile-level check. Every other
			// case returns 1.
			if (info.isVideo || profile == 42) {
				MediaCodecInfo.CodecProfileLevel[] profileLevels;
				// Null capabilities are treated as an empty array, so nothing matches unless the
				// VP9 branch below fills it in.
				if (capabilities == null || (profileLevels = capabilities.profileLevels) == null) {
					profileLevels = new MediaCodecInfo.CodecProfileLevel[0];
				}
				// older VP9 decoders report no profile levels, so derive one from the maximum bitrate
				if (q1.Util.SDK_INT <= 23 && "video/x-vnd.on2.vp9".equals(mimeType) && profileLevels.length == 0) {
					MediaCodecInfo.VideoCapabilities videoCapabilities;
					int maxBitrate;
					if (capabilities != null && (videoCapabilities = capabilities.getVideoCapabilities()) != null) {
						maxBitrate = (Integer) videoCapabilities.getBitrateRange().getUpper();
					} else {
						maxBitrate = 0;
					}
					// Worked values: 20000000 gives 64, 1000000 gives 2, and 0 (no video
					// capabilities) gives 1. 5000000 matches no branch, so the level stays 8.
					if (maxBitrate >= 180000000) {
						level = 1024;
					} else if (maxBitrate >= 120000000) {
						level = 512;
					} else if (maxBitrate >= 60000000) {
						level = 256;
					} else if (maxBitrate >= 30000000) {
						level = 128;
					} else if (maxBitrate >= 18000000) {
						level = 64;
					} else if (maxBitrate >= 12000000) {
						level = 32;
					} else if (maxBitrate >= 7200000) {
						level = 16;
					} else if (maxBitrate < 3600000) {
						level = maxBitrate >= 1800000 ? 4 : maxBitrate >= 800000 ? 2 : 1;
					}
					// The empty array is replaced by a single synthesized entry with profile 1 and
					// the derived level.
					profileLevels = new MediaCodecInfo.CodecProfileLevel[1];
					MediaCodecInfo.CodecProfileLevel codecProfileLevel = new MediaCodecInfo.CodecProfileLevel();
					codecProfileLevel.profile = 1;
					codecProfileLevel.level = level;
					profileLevels[0] = codecProfileLevel;
				}
				int count = profileLevels.length;
				// The first entry whose profile matches returns 1. The exception is hevc with
				// profile 2 on the "sailfish" or "marlin" device, where the scan continues. If
				// nothing matches, a warning is logged and 0 is returned.
				for (int i = 0; i < count; i++) {
					if (profileLevels[i].profile == profile) {
						if (!"video/hevc".equals(mimeType) || 2 != profile) {
							return 1;
						}
						String device = q1.Util.DEVICE;
						if (!"sailfish".equals(device) && !"marlin".equals(device)) {
							return 1;
						}
					}
				}
				q1.Logger.warn("MediaCodecInfo",
						a3.Strings.concat("NoSupport [", "codec.profileLevel, " + config.codecName + ", " + info.codecMimeType, "] [").append(info.name)
						.append(", ").append(mimeType).append("] [").append(q1.Util.MODEL).append("]").toString());
				return 0;
			}
		}
		return 1;
	}

	@Override
	public final TrackSelections createTrackSelections(int index, PlaybackState playbackState, int[] trackIndices) {
		// Unlike the adaptive factory, it builds one FixedTrackSelection per track with no
		// bandwidth tracker. trackIndices needs at least trackCount entries.
		TrackSettings trackSettings = (TrackSettings) this.target;
		ImmutableListBuilder builder = ImmutableList.builder();
		for (int i = 0; i < playbackState.trackCount; i++) {
			builder.add(new FixedTrackSelection(index, playbackState, i, trackSettings, trackIndices[i]));
		}
		return builder.build();
	}

	@Override
	public final long toSampleIndex(long sampleNumber) {
		c2.SampleTimeline sampleTimeline = (c2.SampleTimeline) this.target;
		// Multiplies before dividing to keep precision, then clamps to the range 0 to sampleCount
		// - 1. For example, 500000 at rate 44100 gives 22050, which becomes 999 if sampleCount is
		// 1000.
		return q1.Util.constrainValue(sampleNumber * sampleTimeline.sampleRate / 1000000L, 0L, sampleTimeline.sampleCount - 1L);
	}

	@Override
	public final void inputPCMData(Frame pcmBuffer) {
		OnlyAudioBase.a((OnlyAudioBase) this.target, pcmBuffer);
	}

	@Override
	public final void invoke(Object obj) {
		int kind = this.kind;
		Object target = this.target;
		// Kinds 9, 10 and 15 have their own branches. Any other kind, including 17 from the second
		// extra constructor, takes the default branch.
		switch (kind) {
			case 9: {
				i6.KeyData liveContext = (i6.KeyData) target;
				app.editor.ExportResult item = (app.editor.ExportResult) obj;
				j3.PeriodList manifest = (j3.PeriodList) liveContext.manifest;
				item.getClass();
				// Reads the first adaptation set of the first period, so it throws if either list
				// is empty.
				Format format = ((j3.AdaptationSet) ((j3.PeriodInfo) manifest.periods.get(0)).adaptationSets.get(0)).format;
				return;
			}
			case 10: {
				ExportSession importSession = (ExportSession) target;
				app.editor.ExportResult item = (app.editor.ExportResult) obj;
				importSession.owner.getClass();
				// Releases the session's player and clears the exporter's listener. It then passes
				// the output file, the listener's file, its activity and its orientation to a new
				// task started through p8.x_2.o.
				importSession.player.release();
				item.getClass();
				item.exporter.listener = null;
				app.editor.ExportListener exportListener = item.listener;
				File outputFile = item.outputFile;
				exportListener.getClass();
				EditorActivity activity = exportListener.activity;
				androidx.lifecycle.s_2 scope = r0_2.d(activity);
				w8.f_2 dispatcher = g0_2.a;
				p8.x_2.o(scope, w8.e_2.f, new io.ktor.utils.io.v_2(outputFile, exportListener.file, activity, exportListener.orientation, null), 2);
				return;
			}
			case 15: {
				PlayerEvent listener = (PlayerEvent) target;
				((n1.ExoPlayerHolder) obj).attachEvent(listener);
				return;
			}
			default: {
				PlayerSource source = (PlayerSource) target;
				((w1.PlayerHandle) obj).source = source;
				return;
			}
		}
	}

	@Override
	public final void onAudioDecoderFinished() {
		AudioFileSource.c((com.pedro.encoder.input.sources.audio.a_2) this.target);
	}

	@Override // com.pedro.library.util.BitrateAdapter.Listener
	public final void onBitrateAdapted(int bitrate) {
		ScoreboardActivity activity = (ScoreboardActivity) this.target;
		// The result is stored as bitrateLow before the camera call, so it is recorded even if
		// applying it fails.
		int clamped = j9.l_2.k(bitrate, activity.awayGames, activity.bitrateHigh);
		activity.bitrateLow = clamped;
		try {
			Camera2Base rtmpCamera = activity.rtmpCamera;
			// A null camera leads to throw null, which is a NullPointerException. The catch below
			// takes it to g7.a_2.u, so nothing escapes and the log line still runs.
			if (rtmpCamera == null) {
				h8.i.h("rtmpCamera2");
				throw null;
			}
			rtmpCamera.setVideoBitrateOnFly(clamped);
		}
		catch (Throwable throwable) {
			g7.a_2.u(throwable);
		}
		// Integer division reports kbps, so 2500000 is logged as 2500.
		Log.d("ScoreboardActivity",
				"Adaptive bitrate -> " + clamped / 1000 + "kbps (suggested " + bitrate / 1000 + "kbps, range "
				+ activity.awayGames / 1000 + "-" + activity.bitrateHigh / 1000 + "kbps)");
	}

	@Override
	public final void onRequestKeyFrame() {
		StreamBase.c((StreamBase) this.target);
	}

	@Override // com.pedro.library.util.SensorRotationManager.RotationChangedListener
	public final void onRotationChanged(int rotation, boolean flip) {
		GlStreamInterface.d((GlStreamInterface) this.target, rotation, flip);
	}

	@Override
	public final void onSuccess(Object result) {
		app.scoreboard.handlers.QrCodeResultHandler handler = (app.scoreboard.handlers.QrCodeResultHandler) this.target;
		// Passes the success result straight to the QR code handler.
		handler.invoke(result);
	}

	@Override
	public final void onVideoDecoderFinished() {
		VideoFileSource.a((com.pedro.encoder.input.sources.audio.a_2) this.target);
	}

	/**
	 * Fixes kind at 9, so invoke runs its first branch on liveContext.
	 */
	public MultiTypeListener(i6.KeyData liveContext, ManifestParams params) {
		this.kind = 9;
		this.target = liveContext;
	}

	/**
	 * Fixes kind at 17, so invoke stores this source on the handle it receives.
	 */
	public MultiTypeListener(w1.a_2 owner, PlayerSource source) {
		this.kind = 17;
		this.target = source;
	}

}
