package com.hcl.rtistic.art.ide.query;

/**
 * Base implementation of {@link IArtQuery} which all concrete query classes extend.
 */
public abstract class ArtQueryImpl implements IArtQuery {
    
    IArtQueryService artQueryService;
    String queryId;
    
    public ArtQueryImpl(IArtQueryService artQueryService, String id) {
        this.artQueryService = artQueryService;
        this.queryId = id;
    }

    @Override
    public String getId() {
        return this.queryId;
    }
    
    /**
     * Each concrete query appends its own anchor to this base, so every getDocURL points at one
     * section of the same page.
     */
    protected String getBaseDocURL() {
        return "https://docs.example/art-query-view/#";
    }

}
