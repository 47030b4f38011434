/*
 * Guice configuration for the state diagram type of the GLSP server. Each bind method chooses the
 * implementation the framework injects for one service. The two configure overrides start from the
 * framework's default action and operation handlers and then add or replace entries. Loading and
 * saving go to StateDiagramModelLoader, layout to ArtLayoutEngine, and type hints and layout kind
 * to StateDiagramConfiguration. Per-session state is ArtModelState, the type that
 * ArtGLSPBuildListener inspects when refreshing diagrams.
 */
package com.hcl.rtistic.art.glsp;

import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.glsp.features.directediting.ArtLabelEdit;
import com.hcl.rtistic.art.glsp.features.directediting.ChangeRoutingPointsOperationHandler;
import com.hcl.rtistic.art.glsp.features.directediting.ShapePositionChangeOperationHandler;
import com.hcl.rtistic.art.glsp.features.directediting.StateDiagramApplyLabelEditOperationHandler;
import com.hcl.rtistic.art.glsp.features.directediting.StructureAndClassDiagramApplyLabelEditOperationHandler;
import com.hcl.rtistic.art.glsp.features.validation.ArtModelValidator;
import com.hcl.rtistic.art.glsp.internal.toolpalette.ArtToolPaletteItemProvider;
import com.hcl.rtistic.art.glsp.layout.ArtLayoutEngine;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.model.StateDiagramModelLoader;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtColorChangeActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtComputedBoundsActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtConfirmationActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtElementDeleteHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtLabelEditHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtLayoutChangeActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtOpenDiagramActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtPartTypeChangeActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtPortTypeChangeActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtQueryActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtRequestContextActionsHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtRestoreSavedLayoutActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtSaveModelActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtStateCreateHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtStateDeleteHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtStateTransitionRedirectHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtStructureCreateHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtStructureDeleteHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.ArtUnsetColorActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.DiagramElementSelectedActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.HighlightElementHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.HighlightLabelOnHoverHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.PreferenceSelectedActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.StateDiagramRefreshActionHandler;

import org.eclipse.glsp.server.actions.ActionHandler;
import org.eclipse.glsp.server.di.DiagramModule;
import org.eclipse.glsp.server.di.MultiBinding;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.contextactions.RequestContextActionsHandler;
import org.eclipse.glsp.server.features.core.model.ComputedBoundsActionHandler;
import org.eclipse.glsp.server.features.core.model.GModelFactory;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;
import org.eclipse.glsp.server.features.directediting.LabelEditValidator;
import org.eclipse.glsp.server.features.toolpalette.ToolPaletteItemProvider;
import org.eclipse.glsp.server.features.validation.ModelValidator;
import org.eclipse.glsp.server.layout.LayoutEngine;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.operations.CompoundOperationHandler;
import org.eclipse.glsp.server.operations.LayoutOperationHandler;
import org.eclipse.glsp.server.operations.OperationHandler;

public class ArtGLSPModule extends DiagramModule {
	@Override
	public void configure() {
		// Adds nothing beyond the base module's configuration.
		super.configure();
	}

	@Override
	protected Class<? extends SourceModelStorage> bindSourceModelStorage() {
		// StateDiagramModelLoader acts as the source model storage, the service that loads and
		// saves the model behind a diagram session.
		return StateDiagramModelLoader.class;
	}

	@Override
	protected Class<? extends GModelFactory> bindGModelFactory() {
		// The library's null factory is bound, so this binding itself builds no graph model.
		return GModelFactory.NullImpl.class;
	}

	@Override
	protected Class<? extends LayoutEngine> bindLayoutEngine() {
		return ArtLayoutEngine.class;
	}

	@Override
	protected Class<? extends DiagramConfiguration> bindDiagramConfiguration() {
		// This class supplies the type mappings, shape hints and server layout kind for this
		// diagram type.
		return StateDiagramConfiguration.class;
	}

	@Override
	public String getDiagramType() {
		// The string this module is registered under, taken from the string form of STATE_DIAGRAM.
		return ArtDiagramType.STATE_DIAGRAM.toString();
	}

	@Override
	protected void configureActionHandlers(final MultiBinding<ActionHandler> binding) {
		// The default handlers are registered first because the rebind below replaces one of them.
		super.configureActionHandlers(binding);
		
		// This is a plain Guice binding, not an entry in the handler set: anything injecting
		// ComputedBoundsActionHandler receives the Art subclass.
		bind(ComputedBoundsActionHandler.class).to(ArtComputedBoundsActionHandler.class);
		binding.add(StateDiagramRefreshActionHandler.class);
		binding.add(DiagramElementSelectedActionHandler.class);
		binding.add(PreferenceSelectedActionHandler.class);
		binding.add(HighlightElementHandler.class);
		binding.add(ArtLabelEditHandler.class);
		binding.add(ArtElementDeleteHandler.class);
		binding.add(ArtStateDeleteHandler.class);
		binding.add(ArtStructureDeleteHandler.class);
		binding.add(ArtStateCreateHandler.class);
		binding.add(ArtStructureCreateHandler.class);
		binding.add(ArtPortTypeChangeActionHandler.class);
		binding.add(ArtPartTypeChangeActionHandler.class);
		binding.add(ArtLayoutChangeActionHandler.class);
		binding.add(ArtConfirmationActionHandler.class);
		binding.add(ArtStateTransitionRedirectHandler.class);
		binding.add(ArtRestoreSavedLayoutActionHandler.class);
		binding.add(HighlightLabelOnHoverHandler.class);
		binding.add(ArtSaveModelActionHandler.class);
		// Replaces the framework's RequestContextActionsHandler in the set instead of adding a
		// second handler beside it.
		binding.rebind(RequestContextActionsHandler.class,ArtRequestContextActionsHandler.class);
		binding.add(ArtColorChangeActionHandler.class);
		binding.add(ArtUnsetColorActionHandler.class);
		binding.add(ArtOpenDiagramActionHandler.class);
		binding.add(ArtQueryActionHandler.class);
	}
	
	@Override
	protected void configureOperationHandlers(final MultiBinding<OperationHandler<?>> binding) {
		super.configureOperationHandlers(binding);
		// The compound and layout handlers come from the framework and are added on top of the
		// defaults from the super call.
		binding.add(CompoundOperationHandler.class);
		binding.add(LayoutOperationHandler.class);
		// Label edits on this diagram type go through the state diagram variant, not the structure
		// and class diagram one.
		binding.add(StateDiagramApplyLabelEditOperationHandler.class);

		binding.add(ShapePositionChangeOperationHandler.class);
		binding.add(ChangeRoutingPointsOperationHandler.class);
	}

	@Override
	protected Class<? extends GModelState> bindGModelState() {
		// Every session of this diagram type gets an ArtModelState, which carries the element URI
		// and layout flags read elsewhere.
		return ArtModelState.class;
	}
	
    @Override
    protected Class<? extends ToolPaletteItemProvider> bindToolPaletteItemProvider() {
        // Supplies the creation tools shown in the client palette.
        return ArtToolPaletteItemProvider.class;
    }
    
    @Override
    protected Class<? extends LabelEditValidator> bindLabelEditValidator() {
        // Validates label text during direct editing.
        return ArtLabelEdit.class;
    }
    
    @Override
    protected Class<? extends ModelValidator> bindModelValidator() {
        // Model validation for this diagram type.
        return ArtModelValidator.class;
    }
}
