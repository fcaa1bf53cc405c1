/*
 * Moves, steers and draws the player's car using FixedMath values, and keeps its lap, pit stop and
 * timing state. Each frame, update calls updateSpeed, which sets speed from the accelerate or
 * brake input and then calls resolveCollision. resolveCollision moves carOffset, pushes the car
 * back from the section edges, nudges overlapping opponents and recounts positionRank. update then
 * advances segmentCursor past each section boundary it has crossed, handles laps and pit stops at
 * section 2, and ends with steerTowardsLane. setPosition and setPositionLight place the car and
 * call recomputeTrack, which derives maxSpeed, stepSize and boostScale from the static wing
 * angles. drawHud also counts down a running pit stop and brakes the car while it lasts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCar {
    public RaceScreen game;
    /**
     * Reset to −initialDelay by the constructor, then recomputed by update each frame from
     * lateralOffset and the game's scroll range.
     */
    public long timeOffset = 0L;
    /**
     * Component of the car's offset from the current section origin along that section's lane
     * axis. It is compared against ±halfWidth to detect the edges.
     */
    public long lateralOffset;
    /**
     * The car's position in track coordinates, moved each frame along laneCenter or along a
     * section normal.
     */
    public LongPair carOffset;
    /**
     * Unit direction of heading; the car normally advances along it by speed × frameDelta.
     */
    public LongPair laneCenter;
    /**
     * Passed to laneCenter.setLongPair by steerCar. Its component along a section normal decides
     * whether an edge contact turns the heading.
     */
    public LongPair laneAxis;
    public int heading;
    /**
     * Index of the next section. The section the car is in is segmentCursor − 1, wrapped to the
     * last section when that is negative.
     */
    public int segmentCursor;
    /**
     * Kept between 0 and maxSpeed by updateSpeed. Scraping an edge only slows the car while speed
     * is above speedFloor.
     */
    public long speed;
    public long maxSpeed;
    public long speedFloor;
    /**
     * Fixed-point count taken from pitStopSchedule and lowered by one per lap in mode 30.
     * computeGrip must run after each change.
     */
    public long fuelLoad;
    public long baseRate;
    public long rateA;
    public long rateB;
    public long rateC;
    public final long steerGain = FixedMath.parse("0.5");
    public final long gainB = FixedMath.parse("1.0");
    public final long gainC = FixedMath.parse("1.0");
    public final long gainD = FixedMath.parse("1.0");
    /**
     * steerLeft and steerRight refuse to turn once laneCenter's component along the lane axis
     * passes −threshold or +threshold.
     */
    public long threshold = FixedMath.parse("0.5");
    /**
     * Static. It is 1 plus the number of opponents judged ahead, rebuilt by resolveCollision each
     * frame until the race or this car finishes.
     */
    public static int positionRank;
    public boolean accelerateHeld = false;
    public boolean braking = false;
    public String label = "Player";
    public int lapCounter;
    /**
     * Four points forming three segments. The constructor and recomputeTrack derive a unit normal
     * and a line offset for each segment.
     */
    public final long[][] waypoints = {{FixedMath.fromInt(16L), FixedMath.fromInt(324L)}, {FixedMath.fromInt(16L), FixedMath.fromInt(271L)}, {FixedMath.fromInt(217L), FixedMath.fromInt(271L)},
            {FixedMath.fromInt(217L), FixedMath.fromInt(316L)}};
    public long[][] waypointsAlt = waypoints;
    public LongPair[] altLaneVectors;
    public LongPair[] laneVectors;
    /**
     * For each segment, the dot product of its unit normal with the segment's start point.
     */
    public long[] laneOffsets = new long[3];
    public static int pitStopCount = 1;
    public static int pitStopIndex;
    /**
     * Holds Integer lap numbers. Entry 0 seeds fuelLoad, and later entries give pitStopLap and the
     * fuel between stops.
     */
    public static Vector pitStopSchedule = new Vector(3);
    /**
     * update starts a pit stop when lapsCompleted equals this value before it is incremented.
     */
    public int pitStopLap;
    public static long rearWingAngle = RaceScreen.degreesToRadians(45L);
    public static long rearWingMax = RaceScreen.degreesToRadians(70L);
    public static long rearWingMin = RaceScreen.degreesToRadians(10L);
    public static long rearWingStep = RaceScreen.degreesToRadians(1L);
    /**
     * A fifth of the wing range, that is 12 degrees in radians.
     */
    public static long rearWingBand = FixedMath.div(rearWingMax - rearWingMin, FixedMath.fromInt(5L));
    public static long frontWingAngle = RaceScreen.degreesToRadians(45L);
    public static long frontWingMax = RaceScreen.degreesToRadians(70L);
    public static long frontWingMin = RaceScreen.degreesToRadians(10L);
    public static long frontWingStep = RaceScreen.degreesToRadians(1L);
    public static long frontWingBand = FixedMath.div(frontWingMax - frontWingMin, FixedMath.fromInt(5L));
    public static int pitStopState;
    public static long penaltyDelay;
    /**
     * Time in milliseconds of the last pit stop tick; drawHud subtracts the time since it from
     * pitStopRemaining.
     */
    public static long pitStopStart = -1L;
    public static long pitStopRemaining;
    /**
     * Glyph order in the image strip that drawDigits indexes. digitsFull serves the race timer and
     * digitsHud serves speed, lap and position.
     */
    public char[] digitsFull;
    public char[] digitsHud;
    public static long[] qualifyingTimes = new long[2];
    /**
     * Base of maxSpeed in recomputeTrack; lower wing angles add up to (4.20 − maxBoost) on top of
     * it.
     */
    public final long maxBoost = FixedMath.parse("2.70");
    public final long boostStep = FixedMath.parse("0.1");
    /**
     * Scales acceleration only when the player accelerates manually.
     */
    public static long gripFactor = FixedMath.parse("0.5");
    public static final long edgeMarginA = FixedMath.parse("0.38");
    public static final long edgeMarginB = FixedMath.parse("0.38");
    public static final long edgeInset = FixedMath.parse("0.33");
    public static final long overlapMargin = FixedMath.parse("1.0");
    /**
     * Opponents within this distance along the section, and more than half of it behind the car,
     * are pushed sideways.
     */
    public static final long contactWindow = FixedMath.parse("5.2");
    public static final long headingTurnLimit = FixedMath.parse("0.2");
    public static final long minSpeed = FixedMath.parse("1.8");
    /**
     * Scratch vector that holds the car's offset from the current section origin during the edge
     * tests.
     */
    public LongPair velocity;
    public int rightSideContact;
    public int leftSideContact;
    /**
     * Starts at 1 each resolveCollision call and drops to 0 only when the car has turned at an
     * edge while lying past the full halfWidth.
     */
    public int rightSideSafe;
    public int leftSideSafe;
    public long startOffset;
    public final long brakeRate;
    /**
     * Speed above which steering also slides the car sideways, adds boostScale turn and bleeds
     * speed by boostDecay.
     */
    public final long boostThreshold;
    public long boostAmount;
    public long boostScale;
    public long boostDecay;
    /**
     * Frames left to show the lap time panel, set to 50 after each timed lap.
     */
    public int popupFrames;
    public int lapsCompleted;
    /**
     * Starts at Integer.MAX_VALUE so that the first timed lap always replaces it.
     */
    public long bestLapTime;
    public long lastLapTime;
    public boolean finished;
    public long totalRaceTime;
    /**
     * 1 while segmentCursor is 1 after at least one crossing, so the rank comparison credits the
     * car with the lap it has just started.
     */
    public int lapBonus;
    public static final long maxStepTime = FixedMath.fromInt(10L);
    public static final long laneCeiling = FixedMath.parse("5");
    public static long initialDelay = FixedMath.parse("2.5");
    /**
     * Picks the sprite row in drawCar: below 2 gives row 0, and 5 or more gives row 4; the default
     * 3 gives row 2.
     */
    public int engineLevel;
    public int animFrame;
    public static boolean hitLeft;
    public static boolean hitRight;
    /**
     * Toggled between 0 and 1 only on frames that draw a spark, so the two spark images alternate.
     */
    public static int flashFrame;
    public static String lapLabel;
    /**
     * Shared scratch buffer; each HUD string is built with setLength(0) before use.
     */
    public static StringBuffer textBuffer = new StringBuffer(16);
    public static String displayText;
    public int labelX;
    public int labelY;

    private void steerCar() {
        // laneCenter follows heading, in whole degrees, through RaceScreen.cosOf and sinOf; every
        // change to heading is followed by this call.
        laneCenter.x = RaceScreen.cosOf(heading);
        laneCenter.y = RaceScreen.sinOf(heading);
        laneCenter.setLongPair(laneAxis);
    }

    private void computeGrip() {
        // A higher fuel load relative to RaceScreen.chosenLaps lowers the rates. A fuel load of 3
        // with chosenLaps 10 gives 0.5 × (1.3 − 0.3) = 0.5. A fuel load of 1.3 × chosenLaps or more
        // makes the rates zero or negative. With the gains parsed as 1.0, rateA, rateB and rateC
        // all equal baseRate.
        baseRate = FixedMath.mul(steerGain, FixedMath.parse("1.3") - FixedMath.div(fuelLoad, FixedMath.fromInt(RaceScreen.chosenLaps)));
        rateA = FixedMath.mul(baseRate, gainB);
        rateB = FixedMath.mul(baseRate, gainC);
        rateC = FixedMath.mul(baseRate, gainD);
    }

    public RaceCar(RaceScreen levelScreen) {
        new LongPair();
        velocity = new LongPair();
        startOffset = FixedMath.parse("0.5");
        brakeRate = FixedMath.parse("0.25");
        boostThreshold = FixedMath.parse("0.8");
        boostScale = FixedMath.parse("1.0");
        boostDecay = FixedMath.parse("0.001");
        popupFrames = 0;
        lapsCompleted = 0;
        // As a long this is about 2.1 billion milliseconds, larger than any lap time elapsedTime
        // can return in practice.
        bestLapTime = Integer.MAX_VALUE;
        lastLapTime = 0L;
        finished = false;
        totalRaceTime = 0L;
        lapBonus = 0;
        engineLevel = 3;
        animFrame = 0;
        labelY = 0;
        game = levelScreen;
        new StringBuffer(" ").append(levelScreen.game.menu.translate("mph")).toString();
        lapLabel = new StringBuffer(String.valueOf(levelScreen.game.menu.translate("Lap"))).append(" ").toString();
        heading = 0;
        laneCenter = new LongPair();
        carOffset = new LongPair();
        laneAxis = new LongPair();
        timeOffset = 0L;
        pitStopIndex = 0;
        // Each array lists characters in the order of the cells in its digit image.
        digitsFull = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':'};
        digitsHud = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '!', '?'};
        speed = 0L;
        maxSpeed = FixedMath.parse("3.20");
        speedFloor = FixedMath.parse("0.5");
        // Mode 30 is checked on both raceMode and lastMode. The cast below throws if entry 0 is
        // missing or is not an Integer.
        if ((30 == levelScreen.raceMode || 30 == levelScreen.lastMode) && RaceScreen.chosenLaps > 6) {
            // pitStopSchedule must already hold an Integer at index 0 here. Its first entry
            // becomes the fuelLoad.
            fuelLoad = FixedMath.fromInt(((Integer) pitStopSchedule.elementAt(0)).intValue());
            computeGrip();
        } else {
            // Outside that case computeGrip runs as if RaceScreen.chosenLaps were 7 with
            // fuelLoad 1, and the shared value is restored afterwards: baseRate = 0.5 × (1.3 −
            // 1/7) ≈ 0.579.
            final short savedLaps = RaceScreen.chosenLaps;
            RaceScreen.chosenLaps = 7;
            fuelLoad = FixedMath.fromInt(1L);
            computeGrip();
            RaceScreen.chosenLaps = savedLaps;
        }

        // resetGeometry runs before laneVectors is built, so it reads the field's value at this
        // point.
        resetGeometry();
        timeOffset = -initialDelay;
        laneVectors = new LongPair[3];
        // Each segment's normal is (dy, −dx) normalized. For waypoints 0 and 1, dx = 0 and dy =
        // −53, so the normal is (−1, 0) and laneOffsets[0] = −16.
        for (int index = 0; index < 3; index++) {
            laneVectors[index] = new LongPair();
            final LongPair dir = laneVectors[index];
            dir.set(waypoints[index + 1][1] - waypoints[index][1], -(waypoints[index + 1][0] - waypoints[index][0]));
            dir.normalize();
            laneOffsets[index] = FixedMath.mul(dir.x, waypoints[index][0]) + FixedMath.mul(dir.y, waypoints[index][1]);
        }
    }

    /**
     * Derives speed limits and steering constants from the wing angles, then rebuilds the segment
     * normals from waypointsAlt. It must run after heading is set, because it calls steerCar.
     */
    private void recomputeTrack() {
        final long avgMin = FixedMath.div(rearWingAngle + frontWingAngle, FixedMath.fromInt(2L));
        final long avgMax = FixedMath.div(rearWingMax + frontWingMax, FixedMath.fromInt(2L));
        final long maxGain = FixedMath.div(FixedMath.parse("4.20") - maxBoost, avgMax);
        // With both wings at 45° and maxima at 70°, maxGain = 1.5 / 1.2217 ≈ 1.228 and the ratio
        // is 25/70 ≈ 0.357, so maxSpeed ≈ 2.70 + 0.44 = 3.14. At 10° it rises to about 3.75.
        maxSpeed = maxBoost + FixedMath.mul(maxGain, FixedMath.div(avgMax - avgMin, avgMax));
        // The slide per unit of excess speed in the steer methods. A rear wing at 45° gives 0.1 ×
        // 25/70 ≈ 0.036, and at 70° it gives 0.
        game.stepSize = FixedMath.mul(boostStep, FixedMath.div(rearWingMax - rearWingAngle, rearWingMax));
        // boostScale runs from 0.4 when frontWingAngle equals frontWingMin up to 1.0 when it equals
        // frontWingMax.
        boostScale = FixedMath.parse("0.4") + FixedMath.mul(FixedMath.parse("0.6"), FixedMath.div(frontWingAngle - frontWingMin, frontWingMax - frontWingMin));
        steerCar();
        altLaneVectors = new LongPair[3];
        for (int index = 0; index < 3; index++) {
            altLaneVectors[index] = new LongPair();
            final LongPair diff = altLaneVectors[index];
            final long pt1 = waypointsAlt[index + 1][1] - waypointsAlt[index][1];
            final long pt2 = waypointsAlt[index + 1][0] - waypointsAlt[index][0];
            diff.set(pt1, -pt2);
            diff.normalize();
            laneOffsets[index] = FixedMath.mul(diff.x, waypointsAlt[index][0]) + FixedMath.mul(diff.y, waypointsAlt[index][1]);
        }
    }

    /**
     * Places the car blend1 along the section's lane axis and offset along its normal from the
     * section origin, then refreshes the derived values.
     */
    public final void setPosition(TrackSection seg, int heading, long blend1, long offset) {
        final LongPair offsets = carOffset;
        offsets.set(seg.origin);
        offsets.moveAlong(seg.lane, blend1);
        offsets.moveAlong(seg.normal, offset);
        this.heading = heading;
        recomputeTrack();
    }

    public final void setPositionLight(TrackSection seg, int heading) {
        final LongPair offsets = carOffset;
        offsets.set(seg.origin);
        // Halving the raw fixed-point halfWidth places the car on the negative side of the lane
        // axis. A halfWidth of 4 puts it at −2.
        final long halfOffset = -(seg.halfWidth >> 1);
        offsets.moveAlong(seg.lane, halfOffset);
        this.heading = heading;
        recomputeTrack();
    }

    /**
     * Changes speed from the inputs, then moves the car through resolveCollision. It is called
     * once per frame by update.
     */
    private void updateSpeed() {
        if (game.autoAccelerate && !this.braking) {
            // Speed closes on maxSpeed by a share of the remaining gap. From rest with maxSpeed
            // 3.2, rateA 0.579 and frameDelta 1, the gain is 3.2 × 0.1215 × 0.579 / 3.2 ≈ 0.070.
            speed += FixedMath.mul(RaceScreen.frameDelta, FixedMath.div(FixedMath.mul(maxSpeed - speed, FixedMath.mul(FixedMath.parse("0.1215"), rateA)), maxSpeed));
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
            braking = false;
        }

        if (!game.autoAccelerate && this.accelerateHeld) {
            // The manual gain uses gripFactor 0.5 instead of 0.1215, so from rest with rateB 0.579
            // it adds about 0.29.
            speed += FixedMath.mul(RaceScreen.frameDelta, FixedMath.div(FixedMath.mul(maxSpeed - speed, FixedMath.mul(gripFactor, rateB)), maxSpeed));
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
            braking = false;
        }

        if (this.braking) {
            // Braking removes a fixed 0.170352 per unit of frameDelta, floored at 0.
            speed -= FixedMath.mul(RaceScreen.frameDelta, FixedMath.parse("0.170352"));
            if (this.speed < 0L) {
                this.speed = 0L;
            }
        }
        resolveCollision();
    }

    /**
     * Each wall contact lowers maxSpeed by game.contactSpeedLoss. Speed is clipped to the lowered
     * ceiling before the ceiling is floored at minSpeed 1.8, so speed can end below 1.8.
     */
    public final void clampSpeed() {
        maxSpeed -= game.contactSpeedLoss;
        if (speed > maxSpeed) {
            speed = maxSpeed;
        }
        if (maxSpeed < minSpeed) {
            maxSpeed = minSpeed;
        }
    }

    /**
     * Runs after update has advanced segmentCursor. It repeats the edge test on the current
     * section, pushes the car back inside and may turn the heading away from the edge.
     */
    private void steerTowardsLane() {
        // Both flags are cleared here, so the clampSpeed checks below see 0 within this call.
        rightSideContact = 0;
        leftSideContact = 0;
        int prevIdx = this.segmentCursor - 1;
        if (prevIdx < 0) {
            prevIdx += game.session.sections.length;
        }
        TrackSection seg2 = game.session.sections[prevIdx];
        this.velocity.difference(this.carOffset, seg2.origin);
        lateralOffset = this.velocity.dot(seg2.lane);
        // With halfWidth 5 and margins of 0.38, the car counts as off the edge when lateralOffset
        // is above 4.62 or below −4.62.
        if (lateralOffset > seg2.halfWidth - edgeMarginA || this.lateralOffset < -seg2.halfWidth + edgeMarginB) {
            if (speed > speedFloor) {
                speed -= FixedMath.mul(RaceScreen.frameDelta, this.brakeRate);
            }
            if (speed < 0L) {
                speed = 0L;
            }
            if (lateralOffset < -seg2.halfWidth + edgeMarginB) {
                // This places the car exactly at the left limit. A lateralOffset of −5 with
                // halfWidth 5 gives a shift of 0.38, ending at −4.62.
                final long pushBack = -(seg2.halfWidth + lateralOffset - edgeMarginB);
                carOffset.moveAlong(seg2.lane, pushBack);
                if (seg2.lane.dot(laneCenter) >= 0L) {
                    carOffset.moveAlong(laneCenter, speed);
                    return;
                }

                // The heading turns one step when its component along the section normal passes
                // headingTurnLimit.
                if (seg2.normal.dot(laneAxis) > headingTurnLimit) {
                    heading--;
                    steerCar();
                    if (leftSideContact == 0) {
                        clampSpeed();
                    }
                    leftSideContact = 1;
                } else {
                    leftSideContact = 0;
                }
                carOffset.moveAlong(seg2.normal, speed);
                return;
            }
            // The right push leaves lateralOffset at halfWidth − edgeInset. A lateralOffset of 5
            // with halfWidth 5 gives −0.33, ending at 4.67.
            final long pushBack = seg2.halfWidth - lateralOffset - edgeInset;
            carOffset.moveAlong(seg2.lane, pushBack);
            if (seg2.lane.dot(laneCenter) >= 0L) {
                if (seg2.normal.dot(laneAxis) < headingTurnLimit) {
                    heading++;
                    steerCar();
                    if (this.rightSideContact == 0) {
                        clampSpeed();
                    }
                    if (RaceScreen.soundOn) {
                    }
                    this.rightSideContact = 1;
                } else {
                    this.rightSideContact = 0;
                }
            }
        }
    }

    /**
     * Moves the car for this frame with edge handling, then scans the opponents. Edge hits set
     * hitLeft and hitRight for drawCar's sparks.
     */
    private void resolveCollision() {
        int nextIdx;
        leftSideContact = 0;
        rightSideContact = 0;
        hitRight = false;
        hitLeft = false;
        leftSideSafe = 1;
        rightSideSafe = 1;
        nextIdx = this.segmentCursor - 1;
        if (nextIdx < 0) {
            nextIdx += game.session.sections.length;
        }
        final TrackSection seg3 = game.session.sections[nextIdx];
        velocity.difference(this.carOffset, seg3.origin);
        lateralOffset = this.velocity.dot(seg3.lane);
        if (lateralOffset > seg3.halfWidth - edgeMarginA || lateralOffset < -seg3.halfWidth + edgeMarginB) {
            if (this.speed > this.speedFloor) {
                speed -= FixedMath.mul(RaceScreen.frameDelta, this.brakeRate);
            }
            if (speed < 0L) {
                speed = 0L;
            }
            if (this.lateralOffset < -seg3.halfWidth + edgeMarginB) {
                hitLeft = true;
                final long pushBack = -(seg3.halfWidth + lateralOffset - edgeMarginB);
                carOffset.moveAlong(seg3.lane, pushBack);
                // The car turns at the left edge only when it faces into that wall (negative lane
                // component). It then slides along the section normal instead of along its
                // heading.
                if (seg3.lane.dot(laneCenter) < 0L) {
                    if (seg3.normal.dot(laneAxis) > headingTurnLimit) {
                        heading--;
                        steerCar();
                        leftSideContact = 1;
                        if (lateralOffset < -seg3.halfWidth) {
                            leftSideSafe = 0;
                        } else {
                            leftSideSafe = 1;
                        }
                    } else {
                        leftSideContact = 0;
                    }
                    carOffset.moveAlong(seg3.normal, FixedMath.mul(RaceScreen.frameDelta, speed));
                } else {
                    carOffset.moveAlong(laneCenter, FixedMath.mul(RaceScreen.frameDelta, speed));
                }
            } else {
                hitRight = true;
                final long pushBack = seg3.halfWidth - lateralOffset - edgeInset;
                carOffset.moveAlong(seg3.lane, pushBack);
                // The mirror case for the right edge: the car turns when its lane component is
                // positive, otherwise it moves on along its heading.
                if (seg3.lane.dot(laneCenter) > 0L) {
                    if (seg3.normal.dot(laneAxis) < headingTurnLimit) {
                        heading++;
                        steerCar();
                        rightSideContact = 1;
                        if (lateralOffset > seg3.halfWidth) {
                            rightSideSafe = 0;
                        } else {
                            rightSideSafe = 1;
                        }
                    } else {
                        rightSideContact = 0;
                    }
                    carOffset.moveAlong(seg3.normal, FixedMath.mul(RaceScreen.frameDelta, speed));
                } else {
                    carOffset.moveAlong(laneCenter, FixedMath.mul(RaceScreen.frameDelta, speed));
                }
            }
        } else {
            carOffset.moveAlong(laneCenter, FixedMath.mul(RaceScreen.frameDelta, speed));
        }

        // How far the car is along the current section, used to compare its place with the
        // opponents'.
        final long progress = velocity.dot(seg3.normal);
        if (!game.raceFinished && !this.finished) {
            positionRank = 1;
        }

        for (int oppIter = 0; oppIter < game.opponentCount; oppIter++) {
            final Opponent opp = game.session.opponents[oppIter];
            // An opponent in the same section, within 1.0 sideways and between 2.6 and 5.2 behind
            // the car (the shift halves the raw contactWindow), is pushed aside. With progress 10,
            // its along must lie between 4.8 and 7.4.
            if (opp.segmentIndex == nextIdx && opp.position.lateral < lateralOffset + overlapMargin && opp.position.lateral > lateralOffset - overlapMargin && opp.position.along < progress + contactWindow && opp.position.along > progress - contactWindow && opp.position.along + (contactWindow >> 1) < progress) {
                if (opp.position.lateral > lateralOffset) {
                    opp.position.lateral = lateralOffset + overlapMargin;
                    // Pushed past laneCeiling − overlapMargin = 4, the opponent is mirrored to the
                    // other side. A car at 3.5 moves an opponent at 3.8 to 4.5, which becomes
                    // −4.5.
                    if (opp.position.lateral > laneCeiling - overlapMargin) {
                        opp.position.lateral = -opp.position.lateral;
                    }
                } else {
                    opp.position.lateral = lateralOffset - overlapMargin;
                    if (opp.position.lateral < -laneCeiling + overlapMargin) {
                        opp.position.lateral = -opp.position.lateral;
                    }
                }
            }
            // An opponent ranks ahead with more lap progress, or with equal progress and a later
            // section or a greater distance along the same section.
            if (!game.raceFinished && !this.finished && !opp.finished && (opp.lapsDone + opp.lapFraction > this.lapsCompleted + this.lapBonus || opp.lapsDone + opp.lapFraction == this.lapsCompleted + this.lapBonus && (opp.segmentIndex > nextIdx || opp.segmentIndex == nextIdx && opp.position.along > progress))) {
                positionRank++;
            }
        }
    }

    /**
     * Turns the heading left and returns the turn applied, or returns 0 when the car is touching
     * the left edge or already points past −threshold along the lane axis.
     */
    public final int steerLeft() {
        if (1 == leftSideContact) {
            return 0;
        }
        new LongPair();
        int nextIdx = segmentCursor - 1;
        if (nextIdx < 0) {
            nextIdx += game.session.sections.length;
        }
        final TrackSection seg1 = game.session.sections[nextIdx];
        if (laneCenter.dot(seg1.lane) < -threshold) {
            return 0;
        }
        final long speedShare = FixedMath.mul(rateC, FixedMath.fromInt(1L) - FixedMath.div(speed, maxSpeed));
        int delta = (int) FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(3L), speedShare));
        if (speed > 0L) {
            delta++;
        } else {
            delta = 0;
        }
        if (speed > boostThreshold) {
            // At speed 2.0 with stepSize 0.036, the car slides about 0.043 along the lane axis per
            // unit of frameDelta, and speed drops by 1.2 × 0.001.
            this.boostAmount = FixedMath.mul(speed - boostThreshold, game.stepSize);
            carOffset.moveAlong(seg1.lane, FixedMath.mul(RaceScreen.frameDelta, this.boostAmount));
            delta += (int) FixedMath.toInt(FixedMath.mul(FixedMath.mul(RaceScreen.frameDelta, speed - boostThreshold), boostScale));
            speed -= FixedMath.mul(FixedMath.mul(RaceScreen.frameDelta, speed - boostThreshold), boostDecay);
        }
        if (speed > 0L) {
            // The returned turn is therefore 5 for any positive speed and 0 at rest.
            delta = 5;
        }
        heading += delta;
        steerCar();
        return delta;
    }

    public final int steerRight() {
        if (1 == this.rightSideContact) {
            return 0;
        }
        new LongPair();
        int nextIdx = this.segmentCursor - 1;
        if (nextIdx < 0) {
            nextIdx += game.session.sections.length;
        }
        final TrackSection seg1 = game.session.sections[nextIdx];
        // Mirrors steerLeft's guard: no turn once the lane component exceeds +threshold.
        if (laneCenter.dot(seg1.lane) > threshold) {
            return 0;
        }
        final long speedShare = FixedMath.fromInt(1L) - FixedMath.div(speed, maxSpeed);
        int delta = (int) FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(3L), speedShare));
        if (speed > 0L) {
            delta++;
        } else {
            delta = 0;
        }
        // This mirrors steerLeft, with the slide applied with the opposite sign along the lane
        // axis.
        if (speed > boostThreshold) {
            this.boostAmount = FixedMath.mul(speed - boostThreshold, game.stepSize);
            carOffset.moveAlong(seg1.lane, FixedMath.mul(RaceScreen.frameDelta, -boostAmount));
            delta += (int) FixedMath.toInt(FixedMath.mul(FixedMath.mul(RaceScreen.frameDelta, speed - boostThreshold), boostScale));
            speed -= FixedMath.mul(FixedMath.mul(RaceScreen.frameDelta, speed - boostThreshold), boostDecay);
        }
        // As in steerLeft, a positive speed always ends with a turn of 5.
        if (speed > 0L) {
            delta = 5;
        }
        heading -= delta;
        steerCar();
        return delta;
    }

    /**
     * Milliseconds since the current lap started, excluding paused time.
     */
    private long elapsedTime() {
        return System.currentTimeMillis() - game.lapStart - game.pauseTime;
    }

    /**
     * Per-frame step. It must run before drawHud reads the lap and rank state.
     */
    public final void update() {
        updateSpeed();
        final long timeLimit = -initialDelay;
        // At lateralOffset 0 this gives half of the scroll range minus 2.5. At lateralOffset 5 it
        // gives −2.5.
        timeOffset = timeLimit + FixedMath.div(FixedMath.mul(game.scrollMax - game.scrollMin, laneCeiling - this.lateralOffset), maxStepTime);
        final LongPair diffVec = new LongPair();
        TrackSection seg3 = game.session.sections[segmentCursor];
        diffVec.difference(carOffset, seg3.origin);
        long progress = diffVec.dot(seg3.normal);
        // A positive component along the next section's normal means the car has crossed its
        // origin. Several sections may be passed in one frame, and the index wraps past the last
        // one.
        while (progress > 0L) {
            ++segmentCursor;
            if (segmentCursor >= game.session.sections.length) {
                segmentCursor -= game.session.sections.length;
            }
            lapBonus = (lapsCompleted > 0 && segmentCursor == 1) ? 1 : 0;
            // Crossing into section 2 counts as a lap line. The first crossing only starts timing,
            // so lap times are recorded from the second crossing.
            if (segmentCursor == 2) {
                if (40 == game.raceMode || 50 == game.lastMode) {
                    // In mode 40, or when lastMode is 50, the first crossing forces countdown to 2
                    // and restarts the lap clock.
                    if (lapsCompleted == 0 && game.countdown > 2) {
                        game.countdown = 2;
                        game.lapStart = System.currentTimeMillis();
                    }
                }
                if (30 == game.raceMode || 30 == game.lastMode) {
                    if (RaceScreen.chosenLaps > 6) {
                        fuelLoad -= FixedMath.fromInt(1L);
                        computeGrip();
                    }
                }
                if (30 == game.raceMode && RaceScreen.raceLaps > 6) {
                    try {
                        // The pit stop runs for 30000 ms, counted down by drawHud.
                        if (lapsCompleted == pitStopLap) {
                            pitStopRemaining = 30000L;
                            pitStopStart = System.currentTimeMillis();
                            // nextInt() % 3 ranges from −2 to 2, so the delay is 2 to 6 seconds
                            // plus fuelLoad; fuelLoad 2 gives 4000 to 8000 ms.
                            penaltyDelay = 1000L * (4L + FixedMath.toInt(fuelLoad) + RaceSession.random.nextInt() % 3);
                        }
                    } catch (Exception e2) {
                        // Any failure here shows a modal error alert with the exception text and
                        // pitStopIndex.
                        final String msg = "e:" + e2 + ", cp:" + pitStopIndex;
                        final Alert alert = new Alert("ERR", msg, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        game.game.midlet.display.setCurrent(alert);
                    }
                }
                ++lapsCompleted;
                if (1 < lapsCompleted) {
                    if (bestLapTime > elapsedTime()) {
                        bestLapTime = elapsedTime();
                    }
                    totalRaceTime += elapsedTime();
                    // The race ends once lapsCompleted exceeds RaceScreen.raceLaps. raceTotal
                    // keeps the first finishing total, with a negative value marking it unset.
                    // Mode 30 finishes only this car.
                    if (lapsCompleted > RaceScreen.raceLaps) {
                        if (game.session.raceTotal < 0L) {
                            game.session.raceTotal = totalRaceTime;
                        }
                        if (game.lastMode != 50 && (game.raceMode == 20 || game.raceMode == 40)) {
                            game.raceFinished = true;
                        } else if (game.raceMode == 30) {
                            finished = true;
                        }
                    }
                    lastLapTime = elapsedTime();
                    popupFrames = 50;
                    game.lapStart = System.currentTimeMillis();
                    game.pauseTime = 0L;
                }
            }
            seg3 = game.session.sections[segmentCursor];
            diffVec.difference(carOffset, seg3.origin);
            progress = diffVec.dot(seg3.normal);
        }
        if (segmentCursor >= game.session.sections.length) {
            segmentCursor = segmentCursor - (game.session.sections.length);
        }
        // The edge correction uses the section reached after the loop above.
        steerTowardsLane();
    }

    /**
     * Draws the car at the bottom centre of the screen, plus a spark on the hit side.
     */
    public final void drawCar(Graphics g) {
        int engineIdx;
        if (speed > 0L) {
            // animFrame alternates 0 and 1 only while the car moves.
            animFrame++;
            if (animFrame > 1) {
                animFrame = 0;
            }
        }

        int level = engineLevel;
        engineIdx = level < 2 ? 0 : (level < 3 ? 1 : (level < 4 ? 2 : (level < 5 ? 3 : 4)));
        // The spark is placed on the side that was hit.
        g.drawImage(game.carSprites[engineIdx][animFrame], game.screenWidth >> 1, game.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        if (hitLeft) {
            g.drawImage(game.sparkImages[flashFrame], (game.screenWidth >> 1) - 10, game.screenHeight - 3, Graphics.RIGHT | Graphics.VCENTER);
        } else if (hitRight) {
            g.drawImage(game.sparkImages[flashFrame], (game.screenWidth >> 1) + 10, game.screenHeight - 3, Graphics.LEFT | Graphics.VCENTER);
        } else {
            return;
        }
        flashFrame = (flashFrame ^ 1) & 1;
    }

    /**
     * Draws str from an image strip split into charSet.length equal cells. For each character
     * found in charSet, it clips one cell at the pen position and shifts the image left by index ×
     * cellWidth. With a 130 px strip and 13 glyphs, '3' is drawn 30 px left of the pen.
     */
    private static void drawDigits(Graphics g, int startX, int startY, String str, Image img, char[] charSet) {
        int advanceWidth = 0;
        int digitWidth = 0;
        for (; digitWidth < str.length(); digitWidth++) {
            final char ch = str.charAt(digitWidth);
            int digitFound = -1;
            // Characters not in charSet are skipped without advancing the pen, so only the
            // characters in charSet are drawn.
            if (ch <= 255) {
                int checkIdx = 0;
                for (; checkIdx < charSet.length; checkIdx++) {
                    if (ch == charSet[checkIdx]) {
                        digitFound = checkIdx;
                    }
                }
                if (digitFound != -1) {
                    g.setClip(startX + advanceWidth, startY, img.getWidth() / charSet.length, img.getHeight());
                    final int renderX = startX + advanceWidth - (digitFound % charSet.length) * (img.getWidth() / charSet.length);
                    g.drawImage(img, renderX, startY, 0);
                    advanceWidth += img.getWidth() / charSet.length;
                }
            }
        }
        // Restores a full 240×320 clip for later drawing.
        g.setClip(0, 0, 240, 320);
        return;
    }

    /**
     * Draws the speed bar and the speed, lap, position and timer readouts, shows the lap time
     * panel, and runs the pit stop countdown.
     */
    public final void drawHud(Graphics g) {
        final int speedRounded = (int) FixedMath.toInt(FixedMath.mul(speed, FixedMath.fromInt(100L)));
        final int maxRounded = (int) FixedMath.toInt(FixedMath.mul(maxSpeed, FixedMath.fromInt(100L)));
        g.setFont(game.titleFont);
        g.setColor(0, 0, 0);
        textBuffer.setLength(0);
        textBuffer.append(speedRounded);
        displayText = textBuffer.toString();
        if (game.hudPanelImage != null) {
            g.drawImage(game.hudPanelImage, 1, 1, 0);
        }

        // With maxSpeed 3.20, maxRounded is 320, denom is 32000/94 − 1 = 339, and full speed gives
        // a bar 32000/339 = 94 px wide.
        final int denom = maxRounded * 100 / 94 - 1;
        int clipWidth = speedRounded * 100 / denom;
        g.setClip(24, 8, clipWidth, 16);
        if (game.speedBarImage != null) {
            g.drawImage(game.speedBarImage, 24, 8, 0);
        }

        g.setClip(0, 0, 240, 320);
        if (game.hudDigitsImage != null) {
            drawDigits(g, 10, 25, displayText, game.hudDigitsImage, digitsHud);
        }

        if (game.speedLabelImage != null) {
            g.drawImage(game.speedLabelImage, 46, 24, 0);
        }

        if (game.lapLabelImage != null) {
            g.drawImage(game.lapLabelImage, 10, 39, 0);
        }

        textBuffer.setLength(0);
        textBuffer.append(lapLabel);
        g.setColor(0, 0, 0);
        // Before the first crossing the lap text reads "1/N", and it stays at "N/N" from the last
        // lap on.
        if (lapsCompleted == 0) {
            textBuffer.append("1/");
            textBuffer.append(RaceScreen.raceLaps);
        } else if (lapsCompleted >= RaceScreen.raceLaps) {
            textBuffer.append(RaceScreen.raceLaps);
            textBuffer.append("/");
            textBuffer.append(RaceScreen.raceLaps);
        } else {
            textBuffer.append(lapsCompleted);
            textBuffer.append("/");
            textBuffer.append(RaceScreen.raceLaps);
        }

        displayText = textBuffer.toString();
        if (game.lapLabelImage != null) {
            g.drawImage(game.lapLabelImage, 10, 39, 0);
        }

        if (game.hudDigitsImage != null) {
            drawDigits(g, 50, 39, displayText, game.hudDigitsImage, digitsHud);
        }

        textBuffer.setLength(0);
        textBuffer.append(positionRank);
        textBuffer.append("/");
        textBuffer.append(game.opponentCount + 1);
        g.setColor(0, 0, 0);
        displayText = textBuffer.toString();
        if (game.positionLabelImage != null) {
            g.drawImage(game.positionLabelImage, game.screenWidth - 100, 7, 0);
        }

        if (game.hudDigitsImage != null) {
            drawDigits(g, game.screenWidth - 55, 8, displayText, game.hudDigitsImage, digitsHud);
        }

        // The race timer shows the total of finished laps plus the running lap.
        if (game.countdown <= 2) {
            final long timer = System.currentTimeMillis() - game.lapStart - game.pauseTime;
            g.setFont(game.titleFont);
            g.setColor(0, 0, 0);
            drawDigits(g, 10, 55, RaceScreen.formatLapTime(totalRaceTime + timer), game.timeDigitsImage, digitsFull);
        }

        // The panel shows for 51 frames, while popupFrames counts down from 50 through 0.
        if (popupFrames >= 0 && lapsCompleted > 1) {
            drawTimes(g);
            popupFrames--;
        }

        displayText = null;
        // Each frame subtracts the real time since the last tick and brakes the car at the same
        // rate as updateSpeed.
        if (pitStopRemaining > 0L) {
            final long currentTime = System.currentTimeMillis();
            pitStopRemaining -= currentTime - pitStopStart;
            pitStopStart = currentTime;
            speed -= FixedMath.mul(RaceScreen.frameDelta, FixedMath.parse("0.170352"));
            if (speed < 0L) {
                speed = 0L;
            }

            // The colour alternates between white and red with the parity of the remaining
            // milliseconds.
            if (pitStopRemaining % 2L == 0L) {
                g.setColor(16777215);
            } else {
                g.setColor(16711680);
            }

            g.drawString(game.game.menu.translate("PitStop"), game.screenWidth / 2, game.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            if (pitStopRemaining <= 0L) {
                pitStopRemaining = 0L;
                // When the stop ends, the next scheduled lap is loaded and fuelLoad becomes the
                // gap from the previous entry; entries 3 and 5 give 2. pitStopSchedule must hold
                // Integers at pitStopIndex and pitStopIndex − 1.
                game.game.page = 800;
                final long pitEnd = System.currentTimeMillis();
                pitStopStart = pitEnd;
                // With pitStopCount 1 the index never advances.
                if (pitStopIndex < pitStopCount - 1) {
                    ++pitStopIndex;
                    try {
                        pitStopLap = ((Integer) pitStopSchedule.elementAt(pitStopIndex)).intValue();
                    } catch (Exception e2) {
                        final String msg = "e:" + e2 + ", cp:" + pitStopIndex;
                        final Alert alert = new Alert("ERR", msg, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        game.game.midlet.display.setCurrent(alert);
                    }
                    fuelLoad = FixedMath.fromInt(((Integer) pitStopSchedule.elementAt(pitStopIndex)).intValue() - ((Integer) pitStopSchedule.elementAt(pitStopIndex - 1)).intValue());
                    computeGrip();
                }
            }
        }
    }

    /**
     * Shows the best and last lap times in a panel near the bottom-right corner.
     */
    private void drawTimes(Graphics g) {
        labelX = game.screenWidth - game.lapPanelImage.getWidth();
        labelY = game.screenHeight - game.lapPanelImage.getHeight();
        g.setFont(game.textFont);
        // The panel is placed from its own size at the bottom-right corner. The two labels precede
        // bestLapTime and lastLapTime.
        g.drawImage(game.lapPanelImage, labelX - 10, labelY - 30, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 0);
        textBuffer.setLength(0);
        textBuffer.append("最好时间:");
        g.drawString(textBuffer.toString(), labelX - 3, labelY - 38 + 15, Graphics.TOP | Graphics.LEFT);
        textBuffer.setLength(0);
        textBuffer.append(RaceScreen.formatLapTime(bestLapTime));
        g.drawString(textBuffer.toString(), labelX, labelY - 21 + 15, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 0);
        textBuffer.setLength(0);
        textBuffer.append("本圈时间:");
        g.drawString(textBuffer.toString(), labelX - 3, labelY - 4 + 15, Graphics.TOP | Graphics.LEFT);
        textBuffer.setLength(0);
        textBuffer.append(RaceScreen.formatLapTime(lastLapTime));
        g.drawString(textBuffer.toString(), labelX, labelY + 13 + 15, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Restores initialDelay to 2.5 and points the alternate waypoint and lane arrays back at the
     * main ones.
     */
    private void resetGeometry() {
        initialDelay = FixedMath.parse("2.5");
        waypointsAlt = waypoints;
        altLaneVectors = laneVectors;
        return;
    }
}
