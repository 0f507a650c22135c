/*
 * Clusters map pins into a tree in which each node holds a root pin plus every later pin lying
 * within a fixed radius of it on both axes. addPin walks down from this node. It tests longitude
 * to step west or east, then latitude to step south or north, and either joins the pin to a node
 * or hangs a new child. traverse then splits the tree into lone pins and ProPinNodeModel wrappers
 * for multi-pin nodes.
 */
package com.bridania.master.map.pro.pin;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.List;

public class ProPinNode {

	public List<ProPin> pins;
	public ProPinNode N;
	public ProPinNode S;
	public ProPinNode E;
	public ProPinNode W;

	public double mRadius;
	public ProPin mRootPin;

	public static class ProPinNodeModel extends Model {
		private ProPinNode node;

		public ProPinNodeModel(ProPinNode node) {
			this.node = node;
		}

		@Override
		public long getId() {
			return 0;
		}

		@Override
		public ModelType getModelType() {
			return ModelType.PRO_PIN_NODE;
		}

		public ProPinNode getPinNode() {
			return this.node;
		}

		public long[] getPinModelIds() {
			long[] modelIds = new long[this.node.pins.size()];

			for (int i = 0; i < this.node.pins.size(); i++) {
				modelIds[i] = this.node.pins.get(i).model.getId();
			}

			return modelIds;
		}
	}

	private enum ProPinCompareResult {
		GreaterThan, LessThan, GroupableTo
	}

	public ProPinNode(ProPin rootPin, double groupRadius) {
		mRootPin = rootPin;
		mRadius = groupRadius;

		pins = new ArrayList<>();
		pins.add(rootPin);
	}

	public boolean isLeaf() {
		// The constructor adds the root, so a count of one means nothing was grouped into this
		// node.
		return pins.size() == 1;
	}

	public List<ProPin> getProPins() {
		return pins;
	}

	/**
	 * Example with radius 0.5 and a root at long 10, lat 20: long 9.5 gives LessThan and goes
	 * west; long 10.2 with lat 20.6 passes the longitude test and then goes north; long 10.2 with
	 * lat 20.1 joins this node as a grouped pin. New children reuse this node's radius.
	 */
	public void addPin(ProPin pin) {
		boolean shouldContinue = true;
		ProPinNode node = this;
		double radius = mRadius;
		ProPinCompareResult result;

		while (shouldContinue) {
			result = node.compareLong(pin, node.mRootPin, radius);

			switch (result) {
			case LessThan:
				if (node.W == null) {
					node.W = new ProPinNode(pin, radius);
					shouldContinue = false;
				} else {
					node = node.W;
				}
				continue;

			case GreaterThan:
				if (node.E == null) {
					node.E = new ProPinNode(pin, radius);
					shouldContinue = false;
				} else {
					node = node.E;
				}
				continue;

			case GroupableTo:
				// Within the radius on longitude; compare latitude below.
				break;
			default:
				break;
			}

			// Reached only when longitude was GroupableTo, because the other longitude cases
			// continue the loop.
			result = node.compareLat(pin, node.mRootPin, radius);

			switch (result) {
			case LessThan:
				if (node.S == null) {
					node.S = new ProPinNode(pin, radius);
					shouldContinue = false;
				} else {
					node = node.S;
				}
				continue;
			case GroupableTo:
				pin.isGrouped = true;
				node.pins.add(pin);
				shouldContinue = false;
				break;

			case GreaterThan:
				if (node.N == null) {
					node.N = new ProPinNode(pin, radius);
					shouldContinue = false;
				} else {
					node = node.N;
				}

				break;
			default:
				break;

			}
		}

	}

	/**
	 * Loops down the west chain and recurses into north, south and east, so each node is visited
	 * once and adds either its lone pin or one model to the caller's lists.
	 */
	public static void traverse(List<ProPinNodeModel> nodeModels,
			List<ProPin> nonGroupedPins, ProPinNode node) {
		boolean shouldContinue = true;
		ProPinNode currentNode = node;

		while (shouldContinue) {
			if (currentNode.isLeaf()) {
				nonGroupedPins.add(currentNode.mRootPin);
			} else {
				currentNode.mRootPin.isGrouped = true;
				nodeModels.add(new ProPinNodeModel(currentNode));
			}

			if (currentNode.N != null) {
				traverse(nodeModels, nonGroupedPins, currentNode.N);
			}

			if (currentNode.S != null) {
				traverse(nodeModels, nonGroupedPins, currentNode.S);
			}

			if (currentNode.E != null) {
				traverse(nodeModels, nonGroupedPins, currentNode.E);
			}

			if (currentNode.W == null) {
				shouldContinue = false;
			} else {
				currentNode = currentNode.W;
			}
		}
	}

	/**
	 * A gap of exactly radius counts as outside: with radius 0.5 and b at 10, only 9.5 < a < 10.5
	 * is GroupableTo.
	 */
	public ProPinCompareResult compareLong(ProPin a, ProPin b, double radius) {

		double longA = a.latLng.longitude;
		double longB = b.latLng.longitude;

		if (longA <= longB - radius) {
			return ProPinCompareResult.LessThan;

		} else if (longA >= longB + radius) {
			return ProPinCompareResult.GreaterThan;

		} else {
			return ProPinCompareResult.GroupableTo;
		}

	}

	public ProPinCompareResult compareLat(ProPin a, ProPin b, double radius) {
		double latA = a.latLng.latitude;
		double latB = b.latLng.latitude;

		if (latA <= latB - radius) {
			return ProPinCompareResult.LessThan;

		} else if (latA >= latB + radius) {
			return ProPinCompareResult.GreaterThan;

		} else {
			return ProPinCompareResult.GroupableTo;
		}
	}
}
