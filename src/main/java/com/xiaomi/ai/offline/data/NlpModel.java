/*
 * Holder for five string lists describing a model's input shapes, tensors and types and its output
 * shapes and tensors. Each list is null until set.
 */
package com.xiaomi.ai.offline.data;

import java.util.List;

public class NlpModel {

	private List<String> inputShape;
	private List<String> inputTensor;
	private List<String> inputType;
	private List<String> outputShape;
	private List<String> outputTensor;

	public List<String> getInputShape() {
		return inputShape;
	}

	public List<String> getInputTensor() {
		return inputTensor;
	}

	public List<String> getInputType() {
		return inputType;
	}

	public List<String> getOutputShape() {
		return outputShape;
	}

	public List<String> getOutputTensor() {
		return outputTensor;
	}

	/**
	 * The list reference is stored as passed, not copied, so later changes by the caller show
	 * through the getters.
	 */
	public void setInputShape(List<String> inputShape) {
		this.inputShape = inputShape;
	}

	public void setInputTensor(List<String> input_tensor) {
		this.inputTensor = input_tensor;
	}

	public void setInputType(List<String> input_type) {
		this.inputType = input_type;
	}

	public void setOutputShape(List<String> outputShape) {
		this.outputShape = outputShape;
	}

	public void setOutputTensor(List<String> outputTensor) {
		this.outputTensor = outputTensor;
	}
}
