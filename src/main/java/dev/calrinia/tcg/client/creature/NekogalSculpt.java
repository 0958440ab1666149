/*
 * Builds a standing two-armed, two-legged furry creature with a face, antennae and a long tail,
 * all from offsets hard-coded around a fixed body. One loop over s = -1 and +1 mirrors antennae,
 * cheek hair, arms and legs. Each limb's next part is placed at the far end point of the rod
 * before it, so the joints line up. Bangs, the tail and the baby head scaling come after the
 * limbs.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class NekogalSculpt extends SculptTools {
    NekogalSculpt(CreatureMesh mesh, CreatureKind k, boolean baby) {
        super(mesh, k, baby);
        ModelPart body=b(mesh.root,"body",0,-15,6);
        ModelPart chest=b(body,"chest",0,-2,-9);
        mesh.loft(body,0,-9,2,3.5f,3.5f,4.5f,4.1f,-2,0);
        mesh.loft(chest,0,-4,3,4.8f,3.6f,3.5f,3.3f,0,0);
        // Only adult bodies get the pair of chest orbs.
        if(!baby)for(int s=-1;s<=1;s+=2)orb(chest,0,s*1.9f,1.5f,-2.4f,2.05f,1.9f,1.8f);
        rod(chest,9,0,-1,-2,0,-3,-5,1.4f,1.2f);
        ModelPart head=b(chest,"head",0,-5,-5);
        new SpeciesFace(mesh,true).face(b(head,"facial_planes",0,3,0));
        mesh.rings(head,0,new float[][]{{-4,.8f,.8f},{-3,3,2.6f},{-.8f,3.1f,2.7f}});
        for(int s=-1;s<=1;s+=2){
            ModelPart antenna=b(head,"antenna_"+s,s*1.8f,-3,.3f);
            rod(antenna,0,0,0,0,s*2.4f,-4,0,.2f,.16f);orb(antenna,7,s*2.4f,-4,0,.45f,.45f,.45f);
            // Five cheek locks per side step down by 0.7 and back by 0.2, and each one reaches
            // 0.16 further out than the one before.
            for(int j=0;j<5;j++){ModelPart lock=b(head,"hair_cheek_"+s+"_"+j,s*2.3f,-1+j*.7f,1+j*.2f);
                rod(lock,10,0,0,0,s*(1.7f+j*.16f),1.4f,3.6f,1,.03f);}
            orb(head,8,s*1.8f,-1.7f,-2.4f,.28f,.28f,.12f);
            // Arms take limb_0 (left, s=-1) and limb_1 (right); the legs below take limb_2 and
            // limb_3. The lower arm's offset (s*.8, 5, -1) repeats the upper rod's end point, so
            // both values must change together.
            int arm=s<0?0:1;ModelPart upper=b(chest,"limb_"+arm,s*4.3f,0,-.5f);rod(upper,9,0,0,0,s*.8f,5,-1,1.65f,1.15f);
            ModelPart lower=b(upper,"lower_"+arm,s*.8f,5,-1);orb(lower,10,0,0,0,1.55f,1.6f,1.5f);rod(lower,10,0,0,0,s*.6f,10,-3,1.5f,.85f);
            for(int j=0;j<8;j++){ModelPart lock=b(lower,"fur_arm_"+s+"_"+j,s*.6f,1+j*.9f,1);spike(lock,10,0,0,0,s*.8f,2.1f,.7f,.65f);}
            ModelPart hand=b(lower,"foot_"+arm,s*.6f,10,-3);orb(hand,10,0,.3f,-.6f,1.8f,.85f,1.8f);toes(hand,10,4,.7f,2.1f);
            int leg=s<0?2:3;ModelPart thigh=b(body,"limb_"+leg,s*3.3f,0,0);rod(thigh,9,0,0,0,s*1.6f,4.4f,-4.4f,baby?2:2.7f,1.6f);
            // As with the arm, the lower leg, and the foot after it, begin at the end point of the
            // rod before, so those number pairs must stay equal.
            ModelPart lowerLeg=b(thigh,"lower_"+leg,s*1.6f,4.4f,-4.4f);rod(lowerLeg,10,0,0,0,-s*.9f,6.5f,4.5f,1.9f,1.15f);
            ModelPart foot=b(lowerLeg,"foot_"+leg,-s*.9f,6.5f,4.5f);orb(foot,10,0,.5f,-1,1.8f,.85f,2.5f);toes(foot,10,3,.8f,2);
            for(int j=0;j<7;j++){ModelPart lock=b(lowerLeg,"fur_leg_"+s+"_"+j,s*.6f,j*.75f,1+j*.4f);spike(lock,10,0,0,0,s*.7f,2.3f,.8f,.8f);}
        }
        // Five bangs are centred on x = 0, at -1.8, -0.9, 0, 0.9 and 1.8, each tilting slightly
        // outward.
        for(int j=0;j<5;j++){ModelPart bang=b(head,"hair_bang_"+j,(j-2)*.9f,-1.4f,-1.9f);rod(bang,10,0,0,0,(j-2)*.1f,1.65f,-.8f,.58f,.08f);}
        tail(body,14,3,.85f,2.3f);
        // This reads tail_5 through tail_13 from mesh.bones, so those entries must exist once the
        // tail call above has run. Only these outer nine get the extra bend.
        for(int j=5;j<14;j++)pose(mesh.bones.get("tail_"+j),-.11f,.16f,0);
        if(baby){
            // The scale goes into the initial pose, and loadPose then copies it into the live
            // transform, so the larger baby head shows at once and survives later pose resets.
            head.setInitialPose(head.getInitialPose().withScale(1.15f));
            head.loadPose(head.getInitialPose());
        }
        fit(29f);
    }
}
