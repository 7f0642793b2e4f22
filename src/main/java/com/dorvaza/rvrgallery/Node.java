/*
 * Scene-graph node that holds a translation, a scale and a rotation matrix, and builds its model
 * matrix from them only when they change. It renders itself and then its children depth-first.
 * RenderAll multiplies the incoming model-view by this node's model matrix and merges inherited
 * alpha and slide position with the node's own values. It then calls the overridable Render and
 * hands its own model-view and merged map to each child. Children are retained when added and
 * released when removed, cleared or disposed.
 */
package com.dorvaza.rvrgallery;

import android.opengl.Matrix;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node extends RefCounted {

    // Translation vector
    protected float translateX, translateY, translateZ;
    /**
     * Scale defaults to 1 on each axis; Quad treats scaleX and scaleY as its width and height.
     */
    protected float scaleX, scaleY, scaleZ;

    /**
     * Map keys under which alpha and slide position travel down the tree in the inherited-values
     * map.
     */
    static final String keyCurrentAlpha = "currentAlpha";
    /**
     * Multiplied into the parent's alpha during merging, so it fades this node and everything
     * below it.
     */
    protected float currentAlpha = 1.0f;
    static final String keyCurrentSlidePosition = "currentSlidePosition";
    /**
     * Used only when no ancestor passes down a non-zero slide position; see MergeInheritedValues.
     */
    protected float currentSlidePosition = 0.0f;

    /**
     * Starts true so the first UpdateModelMatrix call builds the matrix, which is all zeros until
     * then.
     */
    protected boolean modelMatrixIsDirty = true;
    protected float[] modelMatrix = new float[16];
    /**
     * Rotation matrix, identity by default; it sits between scale and translation in the model
     * matrix.
     */
    protected float[] orientation = new float[16];

    // Temporary matrices
    private static float[] translate = new float[16];
    /**
     * These scratch matrices are static, so every Node shares them and their contents are only
     * valid until the next node updates.
     */
    private static float[] scale = new float[16];
    private static float[] temp = new float[16];
    /**
     * Shared output of GetModelViewProjection: each call overwrites it, so a caller must use the
     * result before the next node computes its own.
     */
    private static float[] modelViewProjection = new float[16];

    /**
     * This node's model-view for the current frame; children receive it as their parent
     * model-view.
     */
    protected float[] currentModelViewMatrix = new float[16];

    /**
     * Copy-on-write list: RenderChildren iterates a snapshot, so children added or removed during
     * a frame do not disturb the loop.
     */
    protected final CopyOnWriteArrayList<Node> children;
    /**
     * This map is reused across frames and handed to the children as their inherited values. It is
     * cleared and filled again each frame.
     */
    HashMap<String, Object> merged;

    public Node() {
        translateX = 0.0f;
        translateY = 0.0f;
        translateZ = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        scaleZ = 1.0f;

        Matrix.setIdentityM(orientation, 0);
        Matrix.setIdentityM(currentModelViewMatrix, 0);

        children = new CopyOnWriteArrayList<Node>();
        merged = new HashMap<String, Object>();
    }

    /**
     * Releases each child after the base disposal so the children's reference counts drop along
     * with this node.
     */
    void Dispose() {
        super.Dispose();
        ClearChildren();
    }


    /**
     * Composes model = translate × orientation × scale, so vertices are scaled first, then
     * rotated, then moved. Example: scale 2, identity rotation and translation (5,0,0) map local
     * point (1,0,0) to (7,0,0).
     */
    void UpdateModelMatrix() {
        // Only use processor when values have changed
        if (modelMatrixIsDirty) {
            // Translate object
            Matrix.setIdentityM(translate, 0);
            Matrix.translateM(translate, 0, translateX, translateY, translateZ);

            // Scale object
            Matrix.setIdentityM(scale, 0);
            Matrix.scaleM(scale, 0, scaleX, scaleY, scaleZ);

            // Multiply the rotation by the scaling
            Matrix.multiplyMM(temp, 0, orientation, 0, scale, 0);

            // Multiply the translation by the rotation/scaling
            Matrix.multiplyMM(modelMatrix, 0, translate, 0, temp, 0);

            modelMatrixIsDirty = false;
        }
    }

     // @param modelView The camera's ModelView matrix
    void CalculateCurrentModelView(float[] modelView) {
        // Multiply ModelView by the objects ModelMatrix to create the final ModelView
        UpdateModelMatrix();
        // The camera model-view goes on the left, so the node's own transform is applied to
        // vertices first.
        Matrix.multiplyMM(currentModelViewMatrix, 0, modelView, 0, modelMatrix, 0);
    }

     // @param projection The projection matrix
    public float[] GetModelViewProjection(float[] projection) {
        // Multiply the projection matrix by the ModelView matrix of the object
        Matrix.multiplyMM(modelViewProjection, 0, projection, 0, currentModelViewMatrix, 0);
        return modelViewProjection;
    }

    /**
     * modelView is the parent's or camera's model-view, and inheritedValues may be null at the
     * root. The model-view must be computed before Render and before children read
     * currentModelViewMatrix.
     */
    public void RenderAll(float[] modelView, float[] projection, HashMap<String, Object> inheritedValues) {

        CalculateCurrentModelView(modelView);

        // The returned map is this node's reused field, so it is only valid until this node merges
        // again next frame.
        HashMap<String, Object> merged = MergeInheritedValues(inheritedValues);

        Render(projection, merged);

        RenderChildren(projection, merged);
    }

    protected void Render(float[] projection, HashMap<String, Object> inheritedValues) {
        // Overriden in child classes to do actual render
    }

    protected void RenderChildren(float[] projection, HashMap<String, Object> inheritedValues) {
        for (Node child : children)
        {
            // Children receive this node's model-view as theirs, so their transforms are relative
            // to this node.
            child.RenderAll(currentModelViewMatrix, projection, inheritedValues);
        }
    }

    /**
     * Alpha multiplies down the tree, while slide position comes from the nearest ancestor with a
     * non-zero value. Example: parent alpha 0.5 with node alpha 0.4 gives 0.2. Parent position 0
     * with node position 0.3 gives 0.3, but parent position 0.7 keeps 0.7.
     */
    protected HashMap<String, Object> MergeInheritedValues(HashMap<String, Object> inherited) {
        // Built afresh each frame, so nothing merged for the last frame carries over.
        merged.clear();
        // Every other inherited key is copied unchanged, so keys this class does not know still
        // reach the children.
        if (inherited != null) merged.putAll(inherited);

        Float currentAlphaFromInherited = (Float)merged.get(keyCurrentAlpha);
        if (currentAlphaFromInherited != null) {
            merged.put(keyCurrentAlpha, currentAlphaFromInherited * currentAlpha);
        }
        else {
            merged.put(keyCurrentAlpha, currentAlpha);
        }

        Float currentSlidePositionFromInherited = (Float)merged.get(keyCurrentSlidePosition);
        // A zero inherited position counts as unset, which lets a descendant supply its own.
        if (currentSlidePositionFromInherited != null && currentSlidePositionFromInherited != 0f) {
            merged.put(keyCurrentSlidePosition, currentSlidePositionFromInherited);
        }
        else {
            merged.put(keyCurrentSlidePosition, currentSlidePosition);
        }

        return merged;
    }

    /**
     * Returns the live array, which the next CalculateCurrentModelView overwrites.
     */
    public float[] getCurrentModelViewMatrix() { return this.currentModelViewMatrix; }

    public float getTranslateX() { return translateX; }
    public void setTranslateX(float translateX) {
        this.translateX = translateX;
        modelMatrixIsDirty = true;
    }
    public float getTranslateY() { return translateY; }
    public void setTranslateY(float translateY) {
        this.translateY = translateY;
        modelMatrixIsDirty = true;
    }
    public float getTranslateZ() { return translateZ; }
    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
        modelMatrixIsDirty = true;
    }
    public Vector3 getTranslation() { return new Vector3(translateX, translateY, translateZ); }
    public void setTranslation(Vector3 translation) {
        setTranslateX(translation.x);
        setTranslateY(translation.y);
        setTranslateZ(translation.z);
    }

    public float getScaleX() { return scaleX; }
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        modelMatrixIsDirty = true;
    }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        modelMatrixIsDirty = true;
    }
    public float getScaleZ() { return scaleZ; }
    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
        modelMatrixIsDirty = true;
    }

    public float[] getOrientation() { return orientation; }
    /**
     * Stores the given array itself, not a copy, so the caller and this node share it.
     */
    public void setOrientation(float[] orientation) {
        this.orientation = orientation;
        modelMatrixIsDirty = true;
    }

    /**
     * Moves relative to the current position through the setters, so the matrix is marked dirty.
     */
    public void Move(float x, float y, float z) {
        setTranslateX(translateX+x);
        setTranslateY(translateY+y);
        setTranslateZ(translateZ+z);
    }

    public void Move(Vector3 move) {
        Move(move.x, move.y, move.z);
    }

    /**
     * Call this function if the modelmatrix of the node has been modified without using
     * the included accessors. ModelMatrix will then be updated next frame.
     */
    public void MatrixNeedsUpdate() {
        modelMatrixIsDirty = true;
    }

    /**
     * Retains before adding; adding the same node twice retains it twice and lists it twice.
     */
    public void AddChild(Node node) {
        node.Retain();
        children.add(node);
    }

    /**
     * Only a listed node is released, so removing a node that was never added leaves its count
     * alone; one call removes one occurrence.
     */
    public void RemoveChild(Node node) {
        if (children.contains(node)) {
            children.remove(node);
            node.Release();
        }
    }

    public void ClearChildren() {
        // Releases every child before emptying the list, matching each AddChild's retain.
        for (Node child : children) {
            child.Release();
        }
        children.clear();
    }

    public float getCurrentAlpha() {
        return currentAlpha;
    }
    public void setCurrentAlpha(float currentAlpha) {
        // Alpha does not enter the model matrix, so no dirty flag is set here.
        this.currentAlpha = currentAlpha;
    }

    public float getCurrentSlidePosition() {
        return currentSlidePosition;
    }
    public void setCurrentSlidePosition(float currentSlidePosition) {
        this.currentSlidePosition = currentSlidePosition;
    }
}
