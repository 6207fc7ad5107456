/*
 * Builds, for one stream, an immutable list of adaptive track selections, one per track in the
 * playback state. All of them share one bandwidth tracker that is fed by the stored provider, and
 * each starts from that stream's entry in bitrateLevels.
 */
package app.callbacks;

import n1.PlaybackState;

import v5.TrackSelections;
import v5.ImmutableList;
import v5.ImmutableListBuilder;

public final class AdaptiveTrackSelectionFactory implements TrackSelectionFactory {

	public final BandwidthProvider bandwidthProvider;
	public final TrackSettings settings;
	public final boolean adaptive;
	public final int[] bitrateLevels;

	public AdaptiveTrackSelectionFactory(
			BandwidthProvider bandwidthProvider,
			TrackSettings settings,
			boolean adaptive,
			int[] bitrateLevels) {

		this.bandwidthProvider = bandwidthProvider;
		this.settings = settings;
		this.adaptive = adaptive;
		this.bitrateLevels = bitrateLevels;
	}

	@Override
	public final TrackSelections createTrackSelections(
			int streamIndex,
			PlaybackState playbackState,
			int[] clipCounts) {

		// A new tracker is made on each call and shared by every selection in the returned list,
		// so they all read the same estimate.
		BandwidthTracker bandwidthTracker =
				new BandwidthTracker(
						0,
						bandwidthProvider);

		// streamIndex must be within bitrateLevels, and clipCounts needs at least trackCount
		// entries, or an ArrayIndexOutOfBoundsException is thrown.
		int initialBitrateLevel =
				bitrateLevels[streamIndex];

		ImmutableListBuilder builder =
				ImmutableList.builder();

		for (int i = 0; i < playbackState.trackCount; i++) {

			builder.add(
					new AdaptiveTrackSelection(
							streamIndex,
							playbackState,
							i,
							settings,
							clipCounts[i],
							adaptive,
							bandwidthTracker,
							initialBitrateLevel));
		}

		return builder.build();
	}
}
